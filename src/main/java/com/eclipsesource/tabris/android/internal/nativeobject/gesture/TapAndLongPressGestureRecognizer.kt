/*
 * Reports taps and long presses for a view through a platform GestureDetector. A single tap
 * notifies the tap object with "recognized" unless a long press was seen. A long press notifies
 * start, and the next up or cancel sends end to the long-press object without passing through the
 * detector. A null id silences that gesture.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip

open class TapAndLongPressGestureRecognizer(
    private val scope: ActivityScope,
    override val view: View
) : GestureRecognizer {

    private var gestureDetector: GestureDetector
    val gestureListener: GestureDetector.OnGestureListener
    var tapId: String? = null
    var longPressId: String? = null
    /**
     * Set by onLongPress and cleared by the up or cancel that ends the long press.
     */
    private var longPressRecognized = false

    init {
        gestureListener = object : OnGestureListenerAdapter() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (tapId != null && !longPressRecognized) {
                    notifyGesture(tapId, "recognized", e)
                }
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                longPressRecognized = true
                notifyGesture(longPressId, "start", e)
            }

            override fun onDown(e: MotionEvent): Boolean {
                // Returning true from onDown makes onTouch report the down as handled, so the view
                // keeps receiving the rest of the gesture.
                return true
            }
        }
        gestureDetector = GestureDetector(scope.activity, gestureListener)
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (longPressRecognized
            && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)
        ) {
            notifyGesture(longPressId, "end", event)
            // Cleared here so the next gesture can notify taps again; returning early keeps this
            // final event away from the detector.
            longPressRecognized = false
            return true
        }
        return gestureDetector.onTouchEvent(event)
    }

    fun notifyGesture(id: String?, state: String, event: MotionEvent?) {
        // A null event sends nothing, and a null id skips the remote object lookup.
        if (event != null) {
            id?.let { scope.remoteObject(it) }?.notify(
                "gesture", mapOf(
                    "state" to state,
                    "touches" to listOf(
                        mapOf(
                            "x" to event.x.toDip(scope),
                            "y" to event.y.toDip(scope)
                        )
                    )
                )
            )
        }
    }
}
