package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

object TypeProperty : StringProperty<InputLayout>("type", { value ->
  val textInput = this.textInput
  val type = TextInput.Type.find(value)
  /**
   * An unrecognised or null type falls back to DEFAULT.
   */
  textInput.setType(type ?: TextInput.Type.DEFAULT)
})
