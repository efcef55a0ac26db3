package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

/**
 * A point of a stroke in dip.
 */
data class InkPosition(val x: Float, val y: Float)
