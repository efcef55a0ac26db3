/*
 * Every touch first passes the long-press detector, then its masked action picks the JS event.
 * Notify converts the position to dip and adds the view's window offset. Returning false leaves
 * the touch unconsumed, so other listeners and the view's own handling still get it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * Sends a view's touches to JS as touchStart, touchMove, touchEnd, touchCancel and longPress, each
 * with the touch position relative to the view and to the app's window, in dip.
 */
class TouchEventTouchListener(private val scope: ActivityScope, private val view: View) : View.OnTouchListener {

  private val longPressDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
    override fun onLongPress(event: MotionEvent) {
      notify("longPress", event)
    }
  })

  override fun onTouch(view: View, event: MotionEvent): Boolean {
    // The detector must see every event, including DOWN and UP, to time and cancel a long press.
    longPressDetector.onTouchEvent(event)
    // Other actions, such as a second finger going down, send nothing.
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> notify("touchStart", event)
      MotionEvent.ACTION_MOVE -> notify("touchMove", event)
      MotionEvent.ACTION_UP -> notify("touchEnd", event)
      MotionEvent.ACTION_CANCEL -> notify("touchCancel", event)
    }
    return false
  }

  private fun notify(type: String, event: MotionEvent) {
    val location = IntArray(2)
    // Read at each event, so a view that moved is reported correctly. For example, x = 10 px in a
    // view at window x 100 px gives absoluteX from 110 px.
    view.getLocationInWindow(location)
    val touch = mapOf(
        "x" to event.x.toDip(scope),
        "y" to event.y.toDip(scope),
        "absoluteX" to (event.x + location[0]).toDip(scope),
        "absoluteY" to (event.y + location[1]).toDip(scope))
    scope.remoteObject(view)?.notify(type, mapOf("touches" to listOf(touch), "timeStamp" to event.eventTime))
  }
}
