package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Moves the message between the floating hint and the picker's own hint; null means enabled.
 */
object FloatMessageProperty : BooleanProperty<PickerLayout>(
    name = "floatMessage",
    setter = { layout, value ->
        val isEnabled = value ?: true
        // Moved only on a change: the hint that is not shown reads null.
        if(isEnabled && !layout.isHintEnabled) layout.hint = layout.picker.hint
        else if(!isEnabled && layout.isHintEnabled) layout.picker.hint = layout.hint
        layout.isHintEnabled = isEnabled
    }
) {}
