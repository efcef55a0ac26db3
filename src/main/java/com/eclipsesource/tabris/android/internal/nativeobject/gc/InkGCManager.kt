/*
 * Turns touch input on an ink canvas into freehand strokes drawn with the GC's paint. init
 * installs the canvas's clear action and registers a touch listener that passes each event to
 * onTouchEvent. A down starts the path and a stroke, moves extend both, and an up finishes them
 * and reports the stroke. These steps share inkPath, so a down must come before the moves and the
 * up that build on it. Coordinates are converted to dip before they are stored or drawn.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkInputMethod
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkPointer
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkPosition
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchListenerHolder

internal class InkGCManager(private val gc: GC) {

    var inkPath: Path = Path()
    val clearPaint: Paint = Paint()

    init {
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private fun getInkCanvas(): InkCanvas {
        // The cast is unchecked: the GC's canvas must be an InkCanvas, or every call here throws
        // ClassCastException.
        return gc.tabrisCanvas as InkCanvas
    }

    fun init() {
        // Clearing paints every pixel with the canvas's clear paint, resets the canvas matrix to
        // identity and then redraws the GC's current path with the GC's paint.
        getInkCanvas().clearStrokesAction = {
            val canvas: InkCanvas = getInkCanvas()
            canvas.canvas?.let {
                it.drawPaint(canvas.clearPaint)
                it.matrix = Matrix()
                it.drawPath(gc.path, gc.paint)
            }
            canvas.invalidate()
        }
        // Touches reach the ink through the view's touch holder, beside the app's touch listeners;
        // a new init replaces the ink listener of the one before.
        val inkCanvas = getInkCanvas()
        // Looks up the listeners registered under the canvas's remote id and uses the first
        // TouchListenerHolder; with no remote object or no holder, no ink listener is added.
        inkCanvas.scope.remoteObject(inkCanvas)?.let { inkCanvas.scope.listenerRegistry.registry[it.id] }
            ?.filterIsInstance<TouchListenerHolder>()?.firstOrNull()?.apply {
                removeListeners<InkTouchListener>()
                add(InkTouchListener())
            }
    }

    private inner class InkTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent) = onTouchEvent(event)
    }

    /**
     * x and y are converted before the input check. Returning true consumes the event; false is
     * returned for rejected tools and for any action other than down, move and up.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toDip(getInkCanvas())
        val y = event.y.toDip(getInkCanvas())
        if (!isValidInputMethod(event)) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchStart(x, y, convertToolType(event), event.pressure)
            MotionEvent.ACTION_MOVE -> touchMove(x, y, event.pressure, event.eventTime - event.downTime)
            MotionEvent.ACTION_UP -> touchUp((event.eventTime - event.downTime).toInt())
            else -> return false
        }
        return true
    }

    private fun isValidInputMethod(event: MotionEvent): Boolean {
        // In PEN mode, input passes only if the first pointer is a stylus; NONE rejects all input;
        // any other mode accepts every tool.
        return (getInkCanvas().inputMethod != InkInputMethod.PEN || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
                && getInkCanvas().inputMethod != InkInputMethod.NONE
    }

    private fun touchStart(x: Float, y: Float, pointer: InkPointer, pressure: Float) {
        inkPath.reset()
        inkPath.moveTo(x, y)
        getInkCanvas().addStroke(x, y, pointer, pressure)
        getInkCanvas().invalidate()
        updatePaint()
    }

    private fun touchMove(x: Float, y: Float, pressure: Float, elapsed: Long) {
        val inkPosition: InkPosition = getInkCanvas().lastPosition
        val dx: Float = Math.abs(x - inkPosition.x)
        val dy: Float = Math.abs(y - inkPosition.y)
        // A move under 4 dip on both axes is skipped. From (10,10), a move to (12,13) adds
        // nothing, while a move to (10,14) adds a path segment and a point.
        if (dx >= 4 || dy >= 4) {
            inkPath.quadTo(inkPosition.x, inkPosition.y, x, y)
            drawCurrentInkPath()
            getInkCanvas().addPoint(x, y, pressure, elapsed)
        }
        getInkCanvas().invalidate()
    }

    private fun touchUp(duration: Int) {
        // last() expects a stroke added by an earlier down and throws if the list is empty.
        getInkCanvas().strokes.last().strokeDuration = duration
        val inkPosition: InkPosition = getInkCanvas().lastPosition
        // Ends the path at the last recorded point; the path is then drawn and reset for the next
        // stroke.
        inkPath.lineTo(inkPosition.x, inkPosition.y)
        drawCurrentInkPath()
        inkPath.reset()
        getInkCanvas().invalidate()
        getInkCanvas().notifyStrokeCollected()
    }

    private fun convertToolType(event: MotionEvent): InkPointer {
        return if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) InkPointer.PEN else InkPointer.TOUCH
    }

    private fun updatePaint() {
        // Changes the GC's own paint object, so these settings stay on it after the stroke ends.
        gc.paint.apply {
            style = Paint.Style.STROKE
            color = gc.strokeColorWithGlobalAlpha
            strokeWidth = gc.lineWidth
        }
    }

    private fun drawCurrentInkPath() {
        getInkCanvas().canvas?.drawPath(inkPath, gc.paint)
    }
}
