package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.view.View
import android.widget.AdapterView
import com.eclipsesource.tabris.android.ActivityScope

/**
 * An item chosen from the picker's list becomes its selection and is sent as
 * "select" {selectionIndex}.
 */
class SelectionListener(private val scope: ActivityScope, private val layout: PickerLayout) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The selection is stored before the event, so reading selectionIndex while the event is
        // handled gives the new index.
        layout.picker.selectedPosition = position
        scope.remoteObject(layout)?.notify("select", "selectionIndex", position)
    }
}
