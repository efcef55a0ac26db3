package com.eclipsesource.tabris.android.internal.nativeobject.slider

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

/**
 * With no color given, the theme's colorControlActivated is used, as for the platform's seek bar.
 */
object TintColorProperty : V8ArrayProperty<Slider>(
    name = "tintColor",
    setter = { slider, value -> slider.tintColor = value?.toColorInt() ?: slider.context.getColorFromAttr(R.attr.colorControlActivated) })
