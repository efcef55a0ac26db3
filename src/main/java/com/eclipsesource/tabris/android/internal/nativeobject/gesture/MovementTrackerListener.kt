/*
 * Callbacks a MovementTracker fires: start once, change per later move, then end or cancel.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.MotionEvent

interface MovementTrackerListener {

  fun movementStart(event: MotionEvent)
  fun movementChange(event: MotionEvent)
  fun movementEnd(event: MotionEvent)
  fun movementCancel(event: MotionEvent)

}
