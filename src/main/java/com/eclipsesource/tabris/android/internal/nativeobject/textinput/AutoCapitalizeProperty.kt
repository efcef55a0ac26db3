/*
 * Sets the input's capitalization mode. A value that AutoCapitalize.find cannot match falls back
 * to NONE.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput.AutoCapitalize
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput.AutoCapitalize.NONE

internal object AutoCapitalizeProperty : StringProperty<InputLayout>("autoCapitalize", { nativeObject, value ->
  nativeObject.textInput.autoCapitalize = AutoCapitalize.find(value) ?: NONE
})
