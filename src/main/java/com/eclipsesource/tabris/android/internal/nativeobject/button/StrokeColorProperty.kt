/*
 * Sets the button's stroke color. A color array becomes a list that is 0x1F000000 when disabled
 * and the color otherwise, while null reads strokeColor from the button's style resource. Padding
 * is updated after either branch, and the getter reports the list's default color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object StrokeColorProperty : V8ArrayProperty<TabrisButton>("strokeColor",
  setter =  { target, value ->
    if (value != null) {
      target.strokeColor = ColorStateList(
        arrayOf(
          intArrayOf(-android.R.attr.state_enabled),
          intArrayOf()
        ),
        intArrayOf(
          0x1F000000,
          value.toColorInt()
        )
      )
    } else {
      target.strokeColor = target.context
        .obtainStyledAttributes(target.style.styleResId, intArrayOf(R.attr.strokeColor))
        .let { array ->
          val colorStateList = array.getColorStateList(0)
          array.recycle()
          colorStateList
        }
    }
    target.updatePadding()
  },
  getter = { target ->
    target.strokeColor.defaultColor
  }
)
