package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Moves the message between the floating hint and the picker's own hint; null means enabled.
 */
object FloatMessageProperty : BooleanProperty<PickerLayout>(
    name = "floatMessage",
    setter = { layout, value ->
        val isEnabled = value ?: true
        if(isEnabled) layout.hint = layout.picker.hint
        else layout.picker.hint = layout.hint
        layout.isHintEnabled = isEnabled
    }
) {}
