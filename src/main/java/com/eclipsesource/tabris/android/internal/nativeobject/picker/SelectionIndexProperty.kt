package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.IntProperty

/**
 * The index of the chosen item, shown as the picker's text; null clears it, and an index outside
 * the items shows no text.
 */
object SelectionIndexProperty : IntProperty<PickerLayout>(
    name = "selectionIndex",
    setter = { layout, value ->
        val picker = layout.picker
        val adapter = picker.adapter
        val index = value ?: Picker.EMPTY_POSITION
        picker.selectedPosition = index
        val item = if (adapter != null && index in 0 until adapter.count) adapter.getItem(index).toString() else ""
        // false: the shown text does not filter the items
        picker.setText(item, false)
    },
    getter = { layout -> layout.picker.selectedPosition }
)
