package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock

/**
 * Duration defaults to zero; start time is taken when the stroke object is created.
 */
data class InkStroke(
    val input: InkPointer = InkPointer.TOUCH,
    val points: MutableList<InkPoint> = mutableListOf(),
    val strokeDuration: Int = 0,
    val strokeStartedTime: Long = WallClock().currentTime
)
