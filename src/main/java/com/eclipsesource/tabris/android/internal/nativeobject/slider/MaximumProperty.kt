package com.eclipsesource.tabris.android.internal.nativeobject.slider

import com.eclipsesource.tabris.android.IntProperty

/**
 * A null value resets the maximum to 100.
 */
object MaximumProperty : IntProperty<Slider>(
    name = "maximum",
    setter = { slider, value -> slider.max = value ?: 100 }
)
