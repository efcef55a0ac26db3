package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.GestureDetector

/**
 * A GestureDetector.OnGestureListener that ignores every callback; subclasses override the ones
 * they need.
 */
open class OnGestureListenerAdapter : GestureDetector.SimpleOnGestureListener()
