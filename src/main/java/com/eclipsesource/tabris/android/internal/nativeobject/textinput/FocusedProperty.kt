package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.Scope

/**
 * true focuses the text input and shows the keyboard, unless its keyboardAppearanceMode is never;
 * false or null takes the focus away.
 */
internal class FocusedProperty(private val scope: Scope) : BooleanProperty<InputLayout>("focused",
  setter = { layout, value ->
    val textInput = layout.textInput
    if (value == true) {
      // The keyboard is requested only if focus was actually gained. SHOW_IMPLICIT marks the
      // request as not made directly by the user.
      if (textInput.requestFocus() && textInput.keyboardAppearanceMode != TextInput.KeyboardAppearanceMode.NEVER) {
        ContextCompat.getSystemService(scope.context, InputMethodManager::class.java)
          ?.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT)
      }
    } else {
      textInput.clearFocus()
    }
  },
  getter = { layout -> layout.textInput.hasFocus() }
)
