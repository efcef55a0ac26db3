package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Moves the message between the floating hint and the text input's own hint; null means enabled.
 */
internal object FloatMessageProperty : BooleanProperty<InputLayout>("floatMessage", { layout, value ->
  val isEnabled = value ?: true
  /**
   * The message is copied to the hint that is about to show, so switching modes does not lose it.
   */
  if (isEnabled) layout.hint = layout.textInput.hint
  else layout.textInput.hint = layout.hint
  layout.isHintEnabled = isEnabled
})
