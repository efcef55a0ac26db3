/*
 * Sets horizontal text gravity from "right" or "centerX", and any other value gives left, always
 * aligned to the top.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.Gravity
import com.eclipsesource.tabris.android.StringProperty

internal object AlignmentProperty : StringProperty<InputLayout>("alignment", { nativeObject, value ->
  nativeObject.textInput.gravity = when (value) {
    "right" -> Gravity.RIGHT or Gravity.TOP
    "centerX" -> Gravity.CENTER_HORIZONTAL or Gravity.TOP
    else -> Gravity.LEFT or Gravity.TOP
  }
})
