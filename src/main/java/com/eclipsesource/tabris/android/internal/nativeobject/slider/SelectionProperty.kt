package com.eclipsesource.tabris.android.internal.nativeobject.slider

import com.eclipsesource.tabris.android.IntProperty

/**
 * A null value resets the selection to 0. The getter gives what the user selected last.
 */
object SelectionProperty : IntProperty<Slider>(
    name = "selection",
    setter = { slider, value -> slider.selection = value ?: 0 },
    getter = { slider -> slider.selection }
)
