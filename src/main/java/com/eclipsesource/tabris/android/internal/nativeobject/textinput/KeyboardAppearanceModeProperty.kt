/*
 * Sets when the text input's keyboard appears; a null or unknown value gives ON_FOCUS, and
 * FocusedProperty shows no keyboard for NEVER.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput.KeyboardAppearanceMode

internal object KeyboardAppearanceModeProperty : StringProperty<InputLayout>("keyboardAppearanceMode", { layout, value ->
  layout.textInput.keyboardAppearanceMode = KeyboardAppearanceMode.find(value) ?: KeyboardAppearanceMode.ON_FOCUS
})
