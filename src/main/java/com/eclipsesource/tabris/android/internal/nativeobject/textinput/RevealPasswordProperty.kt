package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.method.PasswordTransformationMethod
import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Shows the text of a password input in plain; other types are not masked and stay as they are.
 */
internal object RevealPasswordProperty : BooleanProperty<InputLayout>("revealPassword", { layout, value ->
  val textInput = layout.textInput
  /**
   * Only a password input has a masking transformation to toggle. Other types keep whatever
   * transformation they have.
   */
  if (textInput.type == TextInput.Type.PASSWORD) {
    textInput.withProgrammaticChange {
      // null shows the text in plain. The shared PasswordTransformationMethod instance masks it
      // again.
      textInput.transformationMethod = if (value == true) null else PasswordTransformationMethod.getInstance()
    }
  }
})
