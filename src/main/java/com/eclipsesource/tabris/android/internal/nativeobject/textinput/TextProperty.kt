/*
 * Writes and reads a text input's content, with null written and read back as an empty string.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

object TextProperty : StringProperty<InputLayout>("text") {
  override fun set(inputLayout: InputLayout, text: String?) {
    val textInput = inputLayout.textInput
    textInput.withProgrammaticChange {
      textInput.setText(text ?: "")
      val length = textInput.text?.length ?: 0
      // The stored selection and the caret both move to the end, so for "abc" both entries become
      // 3.
      textInput.previousSelection[0] = length
      textInput.previousSelection[1] = length
      textInput.setSelection(length)
    }
  }

  override fun get(inputLayout: InputLayout) = inputLayout.textInput.text?.toString() ?: ""
}
