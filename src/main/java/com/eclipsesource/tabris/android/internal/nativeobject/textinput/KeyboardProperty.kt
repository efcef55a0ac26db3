/*
 * Picks the text input's keyboard from its JS name; null or any name Keyboard.find does not match
 * gives Keyboard.DEFAULT.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput.Keyboard

internal object KeyboardProperty : StringProperty<InputLayout>("keyboard", { layout, value ->
  layout.textInput.keyboard = Keyboard.find(value) ?: Keyboard.DEFAULT
})
