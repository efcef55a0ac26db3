/*
 * Replaces the picker's dropdown entries with the given strings; a null array leaves the entries
 * as they are.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.widget.ArrayAdapter
import com.eclipsesource.tabris.android.V8ArrayProperty

object ItemsProperty : V8ArrayProperty<PickerLayout>(
    name = "items",
    setter = { layout, items ->
        items?.let {
            // Each element is cast to String, so a non-string element throws.
            val targetItems = Array(items.length()) { index -> items[index] as String }.asList()
            (layout.picker.adapter as? ArrayAdapter<String>)?.apply {
                clear()
                addAll(targetItems)
            }
        }
    }
) {}
