/*
 * Sets a button's text color from a script value, or restores its style's default on null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState

object TextColorProperty : V8ArrayProperty<TabrisButton>(
  "textColor",
  { button, value ->
    if (value != null) {
      // Adds a disabled-state color so disabled buttons still look different.
      val color = value.toColorInt().withDisabledState(button.context)
      button.setTextColor(color)
    } else {
      // Reads textColor from the button's current Style resource.
      val a = button.context.obtainStyledAttributes(
        button.style.styleResId,
        intArrayOf(android.R.attr.textColor)
      )
      button.setTextColor(a.getColorStateList(0))
      a.recycle()
    }
  }
)
