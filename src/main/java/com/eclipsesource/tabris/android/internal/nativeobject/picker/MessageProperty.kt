/*
 * Shows the message in the floating hint when it is enabled, otherwise in the picker's own hint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<PickerLayout>(
    name = "message",
    setter = { layout, value ->
        if(layout.isHintEnabled) layout.hint = value
        else layout.picker.hint = value
    }
) {}
