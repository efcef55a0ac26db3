/*
 * Keeps one listener list per kind of activity event and fans each event out to the listeners in
 * that list. The hosting activity calls the notify methods, and native objects join or leave
 * through the add and remove pairs. Touch and dispatch-key events go to every listener and report
 * whether any consumed them. Key-down events stop at the first consumer in priority order.
 * State-change and result events are only delivered, with nothing returned.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Activity events for the native objects of a scope. Listeners may remove themselves while they
 * are notified.
 */
class Events {

  interface TouchEventListener {
    fun onTouchEvent(event: MotionEvent): Boolean
  }

  interface DispatchKeyEventListener {
    fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean
  }

  interface KeyDownListener {

    /**
     * Listeners of a higher priority are asked first.
     */
    enum class Priority {
      /**
       * Declaration order is the sort order, so notifyKeyDownEvent asks VERY_HIGH, then HIGH, then
       * NORMAL; the sort is stable, so listeners of equal priority keep their registration order.
       */
      NORMAL,
      HIGH,
      VERY_HIGH
    }

    /**
     * Read afresh at every key down, so a change of priority applies from the next event.
     */
    val keyDownPriority: Priority

    fun onKeyDown(keyEvent: KeyEvent): Boolean
  }

  interface ActivityStateListener {
    fun activityStateChanged(activityState: ActivityState, intent: Intent?)
  }

  interface ActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
  }

  /**
   * Copy-on-write lists iterate over a snapshot, so a listener added or removed during a
   * notification takes effect only from the next event.
   */
  private val touchEventListeners = CopyOnWriteArrayList<TouchEventListener>()
  private val dispatchKeyEventListeners = CopyOnWriteArrayList<DispatchKeyEventListener>()
  private val keyDownListeners = CopyOnWriteArrayList<KeyDownListener>()
  private val activityStateListeners = CopyOnWriteArrayList<ActivityStateListener>()
  private val activityResultListeners = CopyOnWriteArrayList<ActivityResultListener>()

  /**
   * The list accepts duplicates: a listener added twice is notified twice, and each remove takes
   * out only one of its entries.
   */
  fun addTouchEventListener(listener: TouchEventListener) = touchEventListeners.add(listener)

  fun removeTouchEventListener(listener: TouchEventListener) = touchEventListeners.remove(listener)

  fun addDispatchKeyEventListener(listener: DispatchKeyEventListener) = dispatchKeyEventListeners.add(listener)

  fun removeDispatchKeyEventListener(listener: DispatchKeyEventListener) = dispatchKeyEventListeners.remove(listener)

  fun addKeyDownListener(listener: KeyDownListener) = keyDownListeners.add(listener)

  fun removeKeyDownListener(listener: KeyDownListener) = keyDownListeners.remove(listener)

  fun addActivityStateListener(listener: ActivityStateListener) = activityStateListeners.add(listener)

  fun removeActivityStateListener(listener: ActivityStateListener) = activityStateListeners.remove(listener)

  fun addActivityResultListener(listener: ActivityResultListener) = activityResultListeners.add(listener)

  fun removeActivityResultListener(listener: ActivityResultListener) = activityResultListeners.remove(listener)

  /**
   * Every listener sees the event; true when any of them consumed it.
   */
  fun notifyTouchEvent(event: MotionEvent): Boolean =
      touchEventListeners.fold(false) { consumed, listener -> listener.onTouchEvent(event) || consumed }

  /**
   * The listener call comes before `|| consumed`, so short-circuiting never skips a listener: if
   * the first returns true, the second is still called and the result stays true.
   */
  fun notifyDispatchKeyEvent(keyEvent: KeyEvent): Boolean =
      dispatchKeyEventListeners.fold(false) { consumed, listener -> listener.onDispatchKeyEvent(keyEvent) || consumed }

  /**
   * Asks the listeners by descending priority and stops at the first that consumes the event.
   */
  fun notifyKeyDownEvent(keyEvent: KeyEvent): Boolean =
      keyDownListeners.sortedByDescending { it.keyDownPriority }.any { it.onKeyDown(keyEvent) }

  /**
   * The intent is null except where a caller passes one, e.g. for NEW_INTENT.
   */
  fun notifyActivityStateChanged(activityState: ActivityState, intent: Intent? = null) =
      activityStateListeners.forEach { it.activityStateChanged(activityState, intent) }

  /**
   * Every listener gets every result, whatever the request code, so each must filter for its own
   * requests.
   */
  fun notifyActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
      activityResultListeners.forEach { it.onActivityResult(requestCode, resultCode, data) }
}
