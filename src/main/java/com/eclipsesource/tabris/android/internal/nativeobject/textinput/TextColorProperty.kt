package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Array

/**
 * The text color of the inner text input, as for a TextView.
 */
internal object TextColorProperty : V8ArrayProperty<InputLayout>("textColor") {

  override fun set(inputLayout: InputLayout, color: V8Array?) {
    // Reuses the TextView color rules on the inner text input, not on the layout that wraps it.
    com.eclipsesource.tabris.android.internal.nativeobject.textview.TextColorProperty.set(inputLayout.textInput, color)
  }
}
