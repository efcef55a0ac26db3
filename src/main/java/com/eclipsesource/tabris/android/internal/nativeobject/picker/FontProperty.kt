/*
 * Converts a "font" object into a Font and applies it to the inner Picker through TextUtil; a null
 * value leaves the current font unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil

class FontProperty(private val scope: ActivityScope) : V8ObjectProperty<PickerLayout>(
    name = "font",
    setter = { layout, value ->
        value?.also { TextUtil.setFont(scope, layout.picker, Font.fromV8Object(it)) }
    }
) {}
