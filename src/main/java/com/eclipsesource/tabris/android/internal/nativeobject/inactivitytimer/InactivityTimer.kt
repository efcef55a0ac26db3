/*
 * Sends a timeout event to its remote object once delay milliseconds pass without touch or key
 * input after start. It registers for touch and key events when built, and destroy must be called
 * to unregister it. Each input restarts the countdown only while active, and the countdown is
 * posted on the tabris view, from which cancel removes it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import android.view.KeyEvent
import android.view.MotionEvent
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events

internal open class InactivityTimer(private val scope: ActivityScope) : Events.TouchEventListener, Events.DispatchKeyEventListener {

  private var active: Boolean = false
  var delay: Long = 0
  private val timerRunnable: TimerRunnable

  init {
    timerRunnable = TimerRunnable()
    scope.events.addTouchEventListener(this)
    scope.events.addDispatchKeyEventListener(this)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    restart()
    return false
  }

  override fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean {
    restart()
    return false
  }

  open fun destroy() {
    cancel()
    scope.events.removeTouchEventListener(this)
    scope.events.removeDispatchKeyEventListener(this)
  }

  open fun restart() {
    // Input before start, after cancel or after a timeout changes nothing, because active is false
    // then.
    if (active) {
      cancel()
      start()
    }
  }

  open fun start() {
    active = true
    scope.tabrisView.postOnAnimationDelayed(timerRunnable, delay)
  }

  open fun cancel() {
    active = false
    scope.tabrisView.removeCallbacks(timerRunnable)
  }

  private inner class TimerRunnable : Runnable {

    override fun run() {
      // Cleared first so later input no longer restarts a timer that has already fired.
      active = false
      scope.remoteObject(this@InactivityTimer)?.notify("timeout")
    }

  }
}
