/*
 * Keeps the strokes drawn on an ink canvas as lists of timestamped points and reports the newest
 * stroke to the script side. addStroke opens a stroke with its first point, and addPoint extends
 * it. Calling lastPosition before any addStroke throws. notifyStrokeCollected turns the last
 * stroke into nested maps and sends them as a strokeCollected event. Any failure is logged instead
 * of thrown.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.CompositeCanvas

class InkCanvas(override val scope: ActivityScope) : CompositeCanvas(scope) {

    val strokes: MutableList<InkStroke> = mutableListOf()
    var inputMethod: InkInputMethod = InkInputMethod.ANY
    /**
     * Runs after the stroke list is emptied in clearStrokes; when it is null, only the list is
     * cleared.
     */
    var clearStrokesAction: (() -> Unit)? = null

    /**
     * Throws if there are no strokes; strokes made by addStroke always hold at least one point.
     */
    val lastPosition: InkPosition get() = strokes.last().points.last().position

    fun addStroke(x: Float, y: Float, input: InkPointer, pressure: Float) {
        strokes.add(InkStroke(input = input).apply {
            // The first point's timestamp equals the stroke's start time, meaning an elapsed
            // offset of zero.
            points.add(InkPoint(InkPosition(x, y), pressure, strokeStartedTime))
        })
    }

    /**
     * Appends to the most recent stroke, so addStroke must come first or last() throws. The point's
     * timestamp is the stroke's start time plus the elapsed milliseconds.
     */
    fun addPoint(x: Float, y: Float, pressure: Float, elapsed: Long) {
        strokes.last().apply { points.add(InkPoint(InkPosition(x, y), pressure, strokeStartedTime + elapsed)) }
    }

    fun clearStrokes() {
        strokes.clear()
        clearStrokesAction?.invoke()
    }

    fun notifyStrokeCollected() {
        try {
            val lastStroke = strokes.last()
            val encodedPoints = lastStroke.points.map {
                mapOf(
                    "position" to mapOf("x" to it.position.x, "y" to it.position.y),
                    "pressure" to it.pressure,
                    "timestamp" to it.timestamp
                )
            }
            val parameters = mapOf("stroke" to mapOf<String, Any>(
                "points" to encodedPoints,
                "strokeDuration" to lastStroke.strokeDuration,
                "strokeStartedTime" to lastStroke.strokeStartedTime,
                "input" to lastStroke.input.id
            ))
            // When no remote object is found for this canvas, the event is skipped without error.
            scope.remoteObject(this)?.notify("strokeCollected", parameters)
        } catch (e: Exception) {
            scope.log.error(e)
        }
    }
}
