/*
 * Maps the "type" string to a TextInput.Type, using DEFAULT when the value is null or unknown.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

object TypeProperty : StringProperty<InputLayout>("type", { nativeObject, value ->
  val textInput = nativeObject.textInput
  val type = TextInput.Type.find(value)
  textInput.type = type ?: TextInput.Type.DEFAULT
})
