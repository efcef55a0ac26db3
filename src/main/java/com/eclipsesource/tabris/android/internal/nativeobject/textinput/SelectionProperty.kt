package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty

/**
 * The selection [start, end]; set from code it raises no "select" event.
 */
internal class SelectionProperty(scope: Scope) : V8ArrayProperty<InputLayout>("selection",
  setter = { layout, value ->
    value?.let { layout.textInput.setSelection(it.getInteger(0), it.getInteger(1)) }
  },
  getter = { layout -> listOf(layout.textInput.selectionStart, layout.textInput.selectionEnd) }
)
