package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Array

/**
 * The text color of the picker's field, as for a TextView.
 */
object TextColorProperty : V8ArrayProperty<PickerLayout>("textColor") {

    override fun set(layout: PickerLayout, color: V8Array?) {
        // Delegates to the TextView textColor property, so the color array and null are handled
        // the same way.
        com.eclipsesource.tabris.android.internal.nativeobject.textview.TextColorProperty.set(layout.picker, color)
    }
}
