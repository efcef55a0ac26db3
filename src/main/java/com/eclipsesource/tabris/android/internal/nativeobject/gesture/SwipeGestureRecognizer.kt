/*
 * Fires one "recognized" gesture per drag once the tracker's velocity reaches the platform's
 * minimum fling velocity on either axis. It checks speed on start, change and end. swipeDetected
 * latches after the first notification and is cleared on end or cancel, so the next drag can fire
 * again.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import kotlin.math.abs

class SwipeGestureRecognizer(
  private val scope: ActivityScope,
  override val view: View,
  private val movementTracker: MovementTracker
) : GestureRecognizer, MovementTrackerListener {

  /**
   * Pixels per second, the same units that computeCurrentVelocity(1000) produces.
   */
  private val minimumSwipeVelocity: Int
  private var swipeDetected = false

  init {
    movementTracker.setListener(this)
    minimumSwipeVelocity = ViewConfiguration.get(view.context).scaledMinimumFlingVelocity
  }

  val direction: Direction
    get() = movementTracker.direction

  override fun onTouch(view: View, event: MotionEvent): Boolean {
    return movementTracker.onTouchEvent(view, event)
  }

  override fun movementStart(event: MotionEvent) {
    handleSwipe(event)
  }

  override fun movementChange(event: MotionEvent) {
    handleSwipe(event)
  }

  override fun movementEnd(event: MotionEvent) {
    handleSwipe(event)
    // Cleared after the final check, so a flick that only becomes fast enough on release still
    // fires once.
    swipeDetected = false
  }

  override fun movementCancel(event: MotionEvent) {
    // A cancel never notifies; it only clears the latch.
    swipeDetected = false
  }

  private fun handleSwipe(event: MotionEvent) {
    if (!swipeDetected && movementTracker.computeCurrentVelocity() && movementFastEnough()) {
      notifyGestureRecognized(event)
      swipeDetected = true
    }
  }

  private fun movementFastEnough(): Boolean {
    // Example with a minimum of 50: an xVelocity of -120 gives 120 >= 50, so it counts whatever
    // the sign.
    return abs(movementTracker.xVelocity) >= minimumSwipeVelocity
        || abs(movementTracker.yVelocity) >= minimumSwipeVelocity
  }

  private fun notifyGestureRecognized(event: MotionEvent) {
    val params = mapOf<String, Any>(
        "state" to "recognized",
        "touches" to listOf(mutableMapOf<String, Any>(
            "x" to event.x.toDip(scope),
            "y" to event.y.toDip(scope)
        )),
        "translation" to mapOf(
            "x" to (event.rawX - movementTracker.downX).toDip(scope),
            "y" to (event.rawY - movementTracker.downY).toDip(scope)
        )
    )
    scope.remoteObject(this)?.notify("gesture", params)
  }

}
