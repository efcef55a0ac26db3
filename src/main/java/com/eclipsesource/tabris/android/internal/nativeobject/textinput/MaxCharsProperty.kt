package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputFilter
import com.eclipsesource.tabris.android.IntProperty

/**
 * Replaces the length filter and keeps the other filters, such as the one of beforeTextChange;
 * null removes the limit.
 */
internal object MaxCharsProperty : IntProperty<InputLayout>("maxChars", { layout, value ->
  val textInput = layout.textInput
  /**
   * Every LengthFilter is dropped first, so repeated sets never stack limits.
   */
  val filters = textInput.filters.filterNot { it is InputFilter.LengthFilter }
  textInput.filters = (if (value != null) filters + InputFilter.LengthFilter(value) else filters).toTypedArray()
})
