/*
 * Sets the TextView's gravity from the "alignment" string: "right" aligns right, "centerX" centers
 * on both axes, and any other value aligns left, always vertically centered.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.view.Gravity
import android.widget.TextView

import com.eclipsesource.tabris.android.StringProperty

object AlignmentProperty : StringProperty<TextView>("alignment", { view, value ->
  view.gravity = when(value) {
    "right" -> Gravity.CENTER_VERTICAL or Gravity.RIGHT
    "centerX" -> Gravity.CENTER
    else -> Gravity.CENTER_VERTICAL or Gravity.LEFT
  }
})
