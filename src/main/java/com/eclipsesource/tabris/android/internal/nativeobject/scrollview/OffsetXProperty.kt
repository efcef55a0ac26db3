/*
 * Maps the "offsetX" property to the view's horizontal scroll position, converting between dip and
 * pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel

import kotlin.math.roundToInt

/**
 * A null value scrolls to 0, and every set also resets the vertical offset to 0.
 */
object OffsetXProperty : FloatProperty<View>("offsetX", setter = { view, dp -> view.scrollTo(dp?.toPixel(view)?.roundToInt() ?: 0, 0) }, getter = { view -> view.scrollX.toDip(view) })
