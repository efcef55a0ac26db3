/*
 * Maps the "offsetY" property to the view's vertical scroll position, converting between dip and
 * pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel

import kotlin.math.roundToInt

/**
 * A null value scrolls to 0, and every set also resets the horizontal offset to 0.
 */
object OffsetYProperty : FloatProperty<View>("offsetY", setter = { view, dp -> view.scrollTo(0, dp?.toPixel(view)?.roundToInt() ?: 0) }, getter = { view -> view.scrollY.toDip(view) })
