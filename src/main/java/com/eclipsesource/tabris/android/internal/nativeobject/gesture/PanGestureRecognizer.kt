/*
 * Forwards a view's touches to a MovementTracker and turns its start, change, end and cancel
 * callbacks into "gesture" notifications on this recognizer's remote object. Each notification
 * carries the touch in view coordinates, the translation from the down point in screen
 * coordinates, and the velocity, all converted to dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip

class PanGestureRecognizer(
  private val scope: ActivityScope,
  override val view: View,
  private val movementTracker: MovementTracker
) : GestureRecognizer, MovementTrackerListener {

  init {
    // Registering replaces any listener set earlier on this tracker.
    movementTracker.setListener(this)
  }

  val direction: Direction
    get() = movementTracker.direction

  override fun onTouch(view: View, event: MotionEvent): Boolean {
    return movementTracker.onTouchEvent(view, event)
  }

  override fun movementStart(event: MotionEvent) {
    notifyGesture("start", event)
  }

  override fun movementChange(event: MotionEvent) {
    notifyGesture("change", event)
  }

  override fun movementEnd(event: MotionEvent) {
    notifyGesture("end", event)
  }

  override fun movementCancel(event: MotionEvent) {
    notifyGesture("cancel", event)
  }

  private fun notifyGesture(state: String, event: MotionEvent) {
    val params = mutableMapOf<String, Any>(
        "state" to state,
        "touches" to listOf(mapOf(
            "x" to event.x.toDip(scope),
            "y" to event.y.toDip(scope)
        )),
        "translation" to mapOf(
            "x" to (event.rawX - movementTracker.downX).toDip(scope),
            "y" to (event.rawY - movementTracker.downY).toDip(scope)
        )
    )
    // Velocity is present whenever a tracker is open, which includes end and cancel, because the
    // tracker is reset only after those callbacks.
    addVelocity(params)
    // Nothing is sent when the scope has no remote object for this recognizer.
    scope.remoteObject(this)?.notify("gesture", params)
  }

  private fun addVelocity(params: MutableMap<String, Any>) {
    if (movementTracker.computeCurrentVelocity()) {
      params["velocity"] = mapOf(
          "x" to movementTracker.xVelocity.toDip(scope),
          "y" to movementTracker.yVelocity.toDip(scope)
      )
    }
  }

}
