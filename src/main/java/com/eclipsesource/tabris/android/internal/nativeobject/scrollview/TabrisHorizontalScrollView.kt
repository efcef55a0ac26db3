/*
 * Wraps the container in a horizontal scroll view that passes every touch and scroll change to a
 * scroll state tracker and reports each new horizontal offset to JS.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.HorizontalScrollView

import com.eclipsesource.tabris.android.ActivityScope

/**
 * Horizontal scroll view around the container that holds the JS children. Scrolling is sent as
 * "scrollX" {offset} and state changes as "scrollXStateChanged" {scrollXState}.
 */
class TabrisHorizontalScrollView(private val scope: ActivityScope, val container: ViewGroup) : HorizontalScrollView(scope.activity) {

  /**
   * The lambda reads scrollX at the moment the tracker asks for the position.
   */
  val scrollStateTracker: ScrollStateTracker = scrollStateTracker(scope, this, "scrollX") { scrollX }

  init {
    isFillViewport = true
    // A wrap-content width lets the container grow wider than the view, which gives it room to
    // scroll.
    addView(container, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    // The tracker sees the event first; it does not change whether super intercepts.
    scrollStateTracker.onInterceptTouchEvent(event)
    return super.onInterceptTouchEvent(event)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    scrollStateTracker.onTouchEvent(event)
    return super.onTouchEvent(event)
  }

  override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    scrollStateTracker.onScrollChanged()
    // x is in pixels; notifyScroll sends it in dip.
    notifyScroll(scope, this, "scrollX", x)
  }
}
