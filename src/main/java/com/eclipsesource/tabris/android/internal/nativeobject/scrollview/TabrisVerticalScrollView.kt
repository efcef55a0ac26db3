package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ScrollView

import com.eclipsesource.tabris.android.ActivityScope

/**
 * Vertical scroll view, inflated from R.layout.vertical_scroll_view; its one child is the container
 * that holds the JS children. Scrolling is sent as "scrollY" {offset} and state changes as
 * "scrollYStateChanged" {scrollYState}.
 */
class TabrisVerticalScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

  var scrollStateTracker: ScrollStateTracker? = null

  var scope: ActivityScope? = null
    set(value) {
      field = value
      // There is no tracker until a scope is set. Until then, touches are untracked and scrolling
      // sends nothing.
      scrollStateTracker = value?.let { scrollStateTracker(it, this, "scrollY") { scrollY } }
    }

  var container: ViewGroup? = null
    set(value) {
      field = value
      // A ScrollView takes only one child, so the previous container is removed first.
      removeAllViews()
      // The width fills the view, and the height wraps so content taller than the view can scroll.
      value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
    }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    scrollStateTracker?.onInterceptTouchEvent(event)
    return super.onInterceptTouchEvent(event)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    scrollStateTracker?.onTouchEvent(event)
    return super.onTouchEvent(event)
  }

  override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    scrollStateTracker?.onScrollChanged()
    notifyScroll(scope, this, "scrollY", y)
  }
}
