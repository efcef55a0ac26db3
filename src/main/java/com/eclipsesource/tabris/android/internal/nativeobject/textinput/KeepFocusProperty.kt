package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * With keepFocus a touch outside the text input does not take its focus away.
 */
internal object KeepFocusProperty : BooleanProperty<InputLayout>("keepFocus", { layout, value ->
  layout.textInput.keepFocus = value ?: false
})
