package com.eclipsesource.tabris.android.internal.nativeobject.input

import android.view.MotionEvent
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * The app's input as a whole: every touch that reaches the activity goes to JS as touchStart,
 * touchMove, touchEnd or touchCancel, with its position in the window in dip, whichever view it
 * hits. It never consumes a touch.
 */
internal class Input(private val scope: ActivityScope) : Events.TouchEventListener {

  init {
    // The listener stays registered on scope.events until destroy removes it.
    scope.events.addTouchEventListener(this)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Extra pointers going down or up are skipped, and event.x and event.y are those of the first
    // pointer.
    val type = when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> "touchStart"
      MotionEvent.ACTION_MOVE -> "touchMove"
      MotionEvent.ACTION_UP -> "touchEnd"
      MotionEvent.ACTION_CANCEL -> "touchCancel"
      else -> return false
    }
    val touch = mapOf("x" to event.x.toDip(scope), "y" to event.y.toDip(scope))
    scope.remoteObject(this)?.notify(type, mapOf("touches" to listOf(touch), "timeStamp" to event.eventTime))
    // This always returns false, so the touch still reaches the views beneath.
    return false
  }

  fun destroy() {
    scope.events.removeTouchEventListener(this)
  }
}
