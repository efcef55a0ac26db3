/*
 * Applies the JS font to the inner text input, not the layout, through TextUtil.setFont; a null
 * value passes a null Font on.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil

internal class FontProperty(private val scope: Scope) : V8ObjectProperty<InputLayout>("font", { layout, value ->
  TextUtil.setFont(scope, layout.textInput, value?.let { Font.fromV8Object(it) })
})
