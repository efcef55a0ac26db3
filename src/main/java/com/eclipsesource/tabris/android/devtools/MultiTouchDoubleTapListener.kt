/*
 * Detects a double tap made with three or more fingers at once. Each lifted pointer's event time
 * is stored by pointer ID. When the last finger lifts, the group counts as one tap if it held
 * enough pointers that all lifted recently. The first tap stores its time, and a second tap within
 * the system double-tap timeout fires the callback. onTouchEvent always returns false.
 */
package com.eclipsesource.tabris.android.devtools

import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.eclipsesource.tabris.android.Events

internal class MultiTouchDoubleTapListener(
    private val onDoubleTap: () -> Unit,
) : Events.TouchEventListener {

    /**
     * Time of the pending first tap, or null when none is waiting.
     */
    private var firstTouchTime: Long? = null
    /**
     * Pointer ID mapped to the event time at which that pointer lifted; cleared after each
     * gesture.
     */
    private val pointerStore = mutableMapOf<Int, Long>()
    private val multiTouchTapTimeout = 100L
    private val minNumberOfPointers = 3
    private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ACTION_UP comes with the last pointer; other pointers lifting send ACTION_POINTER_UP,
        // which needs the mask because the pointer index is packed into action.
        if (event.action == MotionEvent.ACTION_UP || event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_POINTER_UP) {
            pointerStore[event.getPointerId(event.actionIndex)] = event.eventTime
            // A tap counts when the last finger lifts, and only if every finger was lifted less than
            // 100 ms before now.
            if (event.pointerCount == 1 && pointerStore.size >= minNumberOfPointers && pointerStore.allTimesWithinTimeSpan(multiTouchTapTimeout)) {
                firstTouchTime = if (firstTouchTime == null) {
                    pointerStore.mostRecentPointerTime()
                } else {
                    // Example: if the first tap ends at 1000 ms and the second at 1250 ms, with a
                    // timeout of 300, then 250 ≤ 300 and the callback fires. In both cases the
                    // value is reset to null, so a tap that comes too late does not start a new
                    // pair.
                    if (pointerStore.timeUntil(firstTouchTime) <= doubleTapTimeout) {
                        onDoubleTap()
                    }
                    null
                }
            }
            // Cleared after every final lift, whether the tap counted or not, so the next gesture
            // starts empty.
            if (event.pointerCount == 1) {
                pointerStore.clear()
            }
        }
        return false
    }

    private fun Map<Int, Long>.allTimesWithinTimeSpan(timeSpan: Long): Boolean {
        // uptimeMillis is the same clock as MotionEvent.eventTime, so the differences are
        // meaningful.
        val currentTime = SystemClock.uptimeMillis()
        return values.all { currentTime - it < timeSpan }
    }

    private fun Map<Int, Long>.timeUntil(time: Long?): Long {
        return if (values.isNotEmpty() && time != null) {
            mostRecentPointerTime() - time
        } else {
            // Long.MAX_VALUE makes the timeout comparison fail when there is no pending tap or no
            // stored time.
            Long.MAX_VALUE
        }
    }

    private fun Map<Int, Long>.mostRecentPointerTime(): Long {
        return values.maxOrNull() ?: Long.MAX_VALUE
    }
}
