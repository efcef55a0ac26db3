package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * A text input that is not editable can not take focus, so neither the keyboard nor the cursor
 * reach it. Null counts as true.
 */
internal object EditableProperty : BooleanProperty<InputLayout>("editable", { nativeObject, value ->
  val editable = value ?: true
  /**
   * Both focus flags are cleared, so neither a touch nor keyboard navigation can focus the input.
   */
  nativeObject.textInput.isFocusableInTouchMode = editable
  nativeObject.textInput.isFocusable = editable
  nativeObject.textInput.isCursorVisible = editable
})
