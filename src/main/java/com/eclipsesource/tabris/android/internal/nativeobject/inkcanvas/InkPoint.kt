/*
 * A sampled ink point; pressure defaults to zero and timestamp to the wall clock at creation.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock

data class InkPoint(
    val position: InkPosition,
    val pressure: Float = 0f,
    val timestamp: Long = WallClock().currentTime
)
