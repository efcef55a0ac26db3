/*
 * Sets the slider's minimum from JS; null resets it to 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.slider

import com.eclipsesource.tabris.android.IntProperty

object MinimumProperty : IntProperty<Slider>(
    name = "minimum",
    setter = { slider, value -> slider.min = value ?: 0 }
)
