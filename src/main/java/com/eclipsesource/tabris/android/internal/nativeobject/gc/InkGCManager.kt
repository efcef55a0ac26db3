package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkInputMethod
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkPointer
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkPosition

/**
 * Turns touch input on an InkCanvas into strokes drawn with the GC's paint. It assumes
 * gc.tabrisCanvas is an InkCanvas, and the cast fails otherwise.
 */
internal class InkGCManager(private val gc: GC) {

    var inkPath: Path = Path()
    val clearPaint: Paint = Paint()

    init {
        // The CLEAR mode makes drawing with this paint erase pixels instead of painting them.
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private fun getInkCanvas(): InkCanvas {
        return gc.tabrisCanvas as InkCanvas
    }

    fun init() {
        getInkCanvas().clearStrokesAction = {
            val canvas: InkCanvas = getInkCanvas()
            // Clearing erases the whole canvas, resets its matrix to identity, and then redraws
            // the GC's own path.
            canvas.canvas?.let {
                it.drawPaint(canvas.clearPaint)
                it.matrix = Matrix()
                it.drawPath(gc.path, gc.paint)
            }
            canvas.invalidate()
        }
        getInkCanvas().setOnTouchListener({ _, event -> onTouchEvent(event) })
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toDip(getInkCanvas())
        val y = event.y.toDip(getInkCanvas())
        // Rejected input returns false, so the event is not consumed.
        if (!isValidInputMethod(event)) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchStart(x, y, convertToolType(event))
            MotionEvent.ACTION_MOVE -> touchMove(x, y)
            MotionEvent.ACTION_UP -> touchUp()
            else -> return false
        }
        return true
    }

    private fun isValidInputMethod(event: MotionEvent): Boolean {
        // PEN mode accepts only stylus input for the first pointer, and NONE rejects all input.
        return (getInkCanvas().inputMethod != InkInputMethod.PEN || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
                && getInkCanvas().inputMethod != InkInputMethod.NONE
    }

    private fun touchStart(x: Float, y: Float, pointer: InkPointer) {
        inkPath.reset()
        inkPath.moveTo(x, y)
        getInkCanvas().addStroke(x, y, pointer)
        getInkCanvas().invalidate()
        // The paint is refreshed for each new stroke, so style changes made during a stroke apply
        // only from the next one.
        updatePaint()
    }

    private fun touchMove(x: Float, y: Float) {
        val inkPosition: InkPosition = getInkCanvas().lastPosition
        val dx: Float = Math.abs(x - inkPosition.x)
        val dy: Float = Math.abs(y - inkPosition.y)
        // Movements under 4 units on both axes are not drawn or recorded. They still trigger an
        // invalidate.
        if (dx >= 4 || dy >= 4) {
            // The last recorded point serves as the control point, which smooths the curve toward
            // the new point.
            inkPath.quadTo(inkPosition.x, inkPosition.y, x, y)
            drawCurrentInkPath()
            getInkCanvas().addPoint(x, y)
        }
        getInkCanvas().invalidate()
    }

    private fun touchUp() {
        val inkPosition: InkPosition = getInkCanvas().lastPosition
        // The line ends at the last recorded point, not at the final touch position.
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
