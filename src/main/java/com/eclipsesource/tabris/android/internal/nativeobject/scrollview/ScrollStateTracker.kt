/*
 * Derives a rest, drag or scroll state from touch and scroll callbacks and reports each change to
 * the listener. A touch down marks the view as touched, so scrolling then reports DRAG. After
 * release, or while scrolling untouched, a check is posted 100 ms later on the scope's handler. It
 * repeats until two checks in a row read the same position with no touch, and then it reports
 * REST.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.MotionEvent

import com.eclipsesource.tabris.android.Scope

open class ScrollStateTracker(private val scope: Scope, internal val positionProvider: PositionProvider, internal val scrollStateListener: ScrollStateListener) {

  private var touched = false
  var scrollState = ScrollState.REST
  /**
   * MIN_VALUE means no earlier reading, so the first check after a release always reschedules. For
   * example, one check reads 50 and stores it, and if the next check reads 50 again the state
   * becomes REST.
   */
  private var prevPosition = Integer.MIN_VALUE
  private val scrollStateChecker: Runnable = Runnable {
    val position = positionProvider.getPosition()
    if (!touched && prevPosition == position) {
      prevPosition = Integer.MIN_VALUE
      fireScrollStateChanged(ScrollState.REST)
    } else {
      prevPosition = position
      scheduleScrollStateCheck()
    }
  }

  open fun onInterceptTouchEvent(event: MotionEvent) {
    if (event.action == MotionEvent.ACTION_DOWN) {
      touched = true
    }
  }

  open fun onTouchEvent(event: MotionEvent) {
    if ((event.action == MotionEvent.ACTION_UP) || (event.action == MotionEvent.ACTION_CANCEL)) {
      touched = false
      scheduleScrollStateCheck()
    }
  }

  open fun onScrollChanged() {
    if (touched) {
      fireScrollStateChanged(ScrollState.DRAG)
    } else {
      fireScrollStateChanged(ScrollState.SCROLL)
      scheduleScrollStateCheck()
    }
  }

  private fun fireScrollStateChanged(state: ScrollState) {
    // Repeated states are dropped, so the listener hears each transition once.
    if (scrollState != state) {
      scrollState = state
      scrollStateListener.onStateChanged(state)
    }
  }

  private fun scheduleScrollStateCheck() {
    scope.handler.apply {
      // Removing the pending check first keeps at most one queued, so a stream of scroll events
      // pushes the check back instead of stacking checks.
      removeCallbacks(scrollStateChecker)
      postDelayed(scrollStateChecker, 100)
    }
  }

  enum class ScrollState(val id: String) {
    REST("rest"), DRAG("drag"), SCROLL("scroll")
  }

  interface PositionProvider {
    fun getPosition(): Int
  }

  interface ScrollStateListener {
    fun onStateChanged(state: ScrollState)
  }

}
