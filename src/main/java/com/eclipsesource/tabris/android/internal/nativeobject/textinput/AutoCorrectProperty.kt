package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Only an explicit true enables auto-correct, and false or null disable it.
 */
internal object AutoCorrectProperty : BooleanProperty<InputLayout>("autoCorrect", { nativeObject, value ->
  nativeObject.textInput.autoCorrect = value == true
})
