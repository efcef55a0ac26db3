package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.v8.V8Object

/**
 * Padding is applied to the inner text input, not to the layout around it.
 */
internal object PaddingProperty : V8ObjectProperty<InputLayout>("padding") {

  /**
   * Reuses the view padding rules on the inner text input: dip values become pixels, and a missing
   * edge or null gives 0.
   */
  override fun set(inputLayout: InputLayout, padding: V8Object?) {
    com.eclipsesource.tabris.android.internal.nativeobject.view.PaddingProperty.set(inputLayout.textInput, padding)
  }
}
