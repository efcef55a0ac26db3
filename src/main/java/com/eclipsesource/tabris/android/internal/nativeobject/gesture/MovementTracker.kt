/*
 * Turns a view's raw touch stream into a drag that only counts when it moves in the configured
 * direction. On a down it records the screen start point and opens a VelocityTracker. On each move
 * it feeds the tracker with screen coordinates, checks whether travel past the touch slop matches
 * the direction, and reports start and then change to the listener. On up or cancel it reports end
 * or cancel only if a start was reported, then clears every flag and recycles the tracker, so the
 * next drag begins from a fresh down.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * A velocityTracker may be passed in; when it is null, one is obtained on the next down, and it is
 * recycled and nulled on up or cancel.
 */
open class MovementTracker(
  context: Context,
  val direction: Direction,
  private var velocityTracker: VelocityTracker? = null
) {

  /**
   * Distance in pixels a finger must travel before it counts as a drag, taken from the platform's
   * scaled touch slop.
   */
  private val touchSlop: Int
  /**
   * Raw screen coordinates of the last down; recognizers subtract them from rawX/rawY to get the
   * translation, and they are zeroed after up or cancel.
   */
  var downX = 0F
  var downY = 0F
  private var gestureDetected = false
  /**
   * Set once the finger passes the slop in any direction, so a drag that first leaves the slop in
   * the wrong direction can never start later in that same gesture.
   */
  private var movementDetected = false
  private var startEventNotified = false
  private var listener: MovementTrackerListener? = null
  /**
   * Reused buffer for getLocationOnScreen, so no array is allocated per event.
   */
  private val viewLocation = IntArray(2)

  /**
   * Pixels per second after computeCurrentVelocity, or 0 when no tracker is open.
   */
  open val xVelocity: Float
    get() = velocityTracker?.xVelocity ?: 0F

  open val yVelocity: Float
    get() = velocityTracker?.yVelocity ?: 0F

  init {
    touchSlop = ViewConfiguration.get(context).scaledTouchSlop
  }

  /**
   * True is returned for every action, so the view keeps receiving the rest of the stream.
   */
  open fun onTouchEvent(view: View, event: MotionEvent): Boolean {
    return when (event.action) {
      ACTION_DOWN -> handleDown(view, event)
      ACTION_MOVE -> handleMove(view, event)
      ACTION_UP, ACTION_CANCEL -> handleUpAndCancel(event)
      else -> true
    }
  }

  private fun handleDown(view: View, event: MotionEvent): Boolean {
    downX = event.rawX
    downY = event.rawY
    // A tracker that is already present is kept as it is and is not given the down event.
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain()
      addToVelocityTracker(view, event)
    }
    return true
  }

  private fun handleMove(view: View, event: MotionEvent): Boolean {
    // Velocity is fed first so that listener callbacks calling computeCurrentVelocity include this
    // move, and detection runs before notification so the first matching move already reports
    // start.
    addToVelocityTracker(view, event)
    determineMovement(view, event)
    notifyListener(event)
    return true
  }

  // Feeds the tracker with screen coordinates so that moving the view does not distort the velocity
  private fun addToVelocityTracker(view: View, event: MotionEvent) {
    view.getLocationOnScreen(viewLocation)
    val clone = cloneMotionEvent(event)
    // The view's screen offset is added to the local coordinates, for example a view at (100, 200)
    // with event.x = 10 gives x = 110, and only the clone is changed.
    clone.setLocation(viewLocation[0] + event.x, viewLocation[1] + event.y)
    velocityTracker?.addMovement(clone)
    // The clone is returned to the MotionEvent pool once it has been added.
    clone.recycle()
  }

  open fun cloneMotionEvent(event: MotionEvent): MotionEvent {
    // obtainNoHistory copies the event without its batched historical samples.
    return MotionEvent.obtainNoHistory(event)
  }

  private fun determineMovement(view: View, event: MotionEvent) {
    val diffX = event.rawX - downX
    val diffY = event.rawY - downY
    // Example with slop 16 and direction HORIZONTAL: a first move of dx 2, dy 30 passes the slop,
    // fails the direction check and sets movementDetected, so later horizontal moves never start a
    // gesture.
    if (abs(diffY) >= touchSlop || abs(diffX) >= touchSlop) {
      if (!movementDetected && !gestureDetected
        && moveInDesignatedDirection(diffX, diffY)
      ) {
        gestureDetected = true
        // Once a matching drag is found, parents are asked not to intercept, so an enclosing
        // scroller cannot take over the stream.
        view.parent.requestDisallowInterceptTouchEvent(true)
      }
      movementDetected = true
    }
  }

  private fun notifyListener(event: MotionEvent) {
    // The first move after detection sends start; every later move sends change.
    if (gestureDetected) {
      if (!startEventNotified) {
        listener?.movementStart(event)
        startEventNotified = true
      } else {
        listener?.movementChange(event)
      }
    }
  }

  private fun moveInDesignatedDirection(deltaX: Float, deltaY: Float): Boolean {
    // Horizontal checks apply only when |dx| > |dy| and vertical checks only when |dy| > |dx|, so
    // an exact diagonal matches neither.
    return isHorizontalDirection(deltaX, deltaY) || isVerticalDirection(deltaX, deltaY)
  }

  private fun isHorizontalDirection(deltaX: Float, deltaY: Float): Boolean {
    if (isHorizontalMovement(deltaX, deltaY)) {
      // Example with slop 16: dx 30, dy 5 is horizontal with |dx| > 16, so ANY or HORIZONTAL
      // matches.
      if ((direction == Direction.ANY || direction == Direction.HORIZONTAL) && abs(deltaX) > touchSlop) {
        return true
      } else if (direction == Direction.RIGHT && deltaX > touchSlop) {
        return true
      } else if (direction == Direction.LEFT && deltaX < touchSlop) {
        return true
      }
    }
    return false
  }

  private fun isVerticalDirection(deltaX: Float, deltaY: Float): Boolean {
    if (isVerticalMovement(deltaX, deltaY)) {
      if ((direction == Direction.ANY || direction == Direction.VERTICAL) && abs(deltaY) > touchSlop) {
        return true
      } else if (direction == Direction.DOWN && deltaY > touchSlop) {
        return true
      } else if (direction == Direction.UP && deltaY < touchSlop) {
        return true
      }
    }
    return false
  }

  private fun isHorizontalMovement(deltaX: Float, deltaY: Float): Boolean {
    return abs(deltaY) < abs(deltaX)
  }

  private fun isVerticalMovement(deltaX: Float, deltaY: Float): Boolean {
    return abs(deltaX) < abs(deltaY)
  }

  private fun handleUpAndCancel(event: MotionEvent): Boolean {
    // Without a reported start, taps and drags in the wrong direction produce no end or cancel.
    if (startEventNotified) {
      if (event.actionMasked == ACTION_CANCEL) {
        listener?.movementCancel(event)
      } else if (event.action == ACTION_UP) {
        listener?.movementEnd(event)
      }
    }
    // The listener is called before the reset, so end and cancel handlers can still read downX,
    // downY and velocity.
    resetState()
    return true
  }

  private fun resetState() {
    movementDetected = false
    gestureDetected = false
    downX = 0F
    downY = 0F
    startEventNotified = false
    if (velocityTracker != null) {
      velocityTracker?.recycle()
      velocityTracker = null
    }
  }

  open fun setListener(listener: MovementTrackerListener) {
    this.listener = listener
  }

  open fun computeCurrentVelocity(): Boolean {
    if (velocityTracker != null) {
      // Units of 1000 give velocity in pixels per second; false tells callers that no tracker is
      // open.
      velocityTracker?.computeCurrentVelocity(1_000)
      return true
    }
    return false
  }

}
