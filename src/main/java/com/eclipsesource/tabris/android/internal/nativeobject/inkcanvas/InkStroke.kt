package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock

/**
 * Duration is zero until the stroke ends; start time is taken when the stroke object is created.
 */
data class InkStroke(
    val input: InkPointer = InkPointer.TOUCH,
    val points: MutableList<InkPoint> = mutableListOf(),
    var strokeDuration: Int = 0,
    val strokeStartedTime: Long = WallClock().currentTime
)
