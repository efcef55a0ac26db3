/*
 * Applies the "font" property by converting the received V8 object into a Font, or passing null
 * when none arrives, to TextUtil.setFont with the scope given at construction.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil

class FontProperty(private val scope: Scope) : V8ObjectProperty<TextView>("font", { view, obj ->
  TextUtil.setFont(scope, view, obj?.let {  Font.Factory.fromV8Object(it) })
})
