/*
 * Appends a circular arc to the GC's current path from a seven-element tuple of centre, radius,
 * start and end angles in radians, and a counter-clockwise flag. Both angles are converted to
 * degrees, calculateSweepAngle derives a signed sweep, and drawArc then either adds a whole circle
 * or an arcTo segment inside the circle's bounding square.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Path
import android.graphics.RectF

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ArcGcOperation : AbstractGcOperation("arc", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'B')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 7)
        val startAngle = properties.getStartAngle()
        val endAngle = properties.getEndAngle()
        val counterClockwise = properties.getCounterClockwise()
        val sweepAngle = calculateSweepAngle(startAngle, endAngle, counterClockwise)
        drawArc(gc, properties, startAngle, sweepAngle)
    }

    private fun drawArc(gc: GC, properties: PrimitiveList, startAngle: Float, sweepAngle: Float) {
        // A sweep of exactly 360 is what calculateSweepAngle returns for spans of a full turn or
        // more, so that case adds a closed circle instead of an arc segment.
        if (sweepAngle == 360f) {
            gc.path.addCircle(properties.getX(), properties.getY(), properties.getRadius(), Path.Direction.CW)
        } else {
            // Path.arcTo without forceMoveTo joins the path's last point to the arc start with a
            // line.
            gc.path.arcTo(createRect(properties), startAngle, sweepAngle)
        }
    }

    private fun PrimitiveList.getX(): Float {
        return getAsFloat(1)
    }

    private fun PrimitiveList.getY(): Float {
        return getAsFloat(2)
    }

    private fun PrimitiveList.getRadius(): Float {
        return getAsFloat(3)
    }

    // radians to degrees
    private fun PrimitiveList.getStartAngle(): Float {
        return (getAsFloat(4) * 180f / Math.PI).toFloat()
    }

    private fun PrimitiveList.getEndAngle(): Float {
        return (getAsFloat(5) * 180f / Math.PI).toFloat()
    }

    private fun PrimitiveList.getCounterClockwise(): Boolean {
        return getAsBoolean(6)
    }

    private fun createRect(properties: PrimitiveList): RectF {
        val x = properties.getX()
        val y = properties.getY()
        val radius = properties.getRadius()
        // Bounding square of the circle, e.g. centre (50, 50) and radius 10 give left 40, top 40,
        // right 60, bottom 60.
        return RectF(
                x - radius,
                y - radius,
                x + radius,
                y + radius
        )
    }

    internal fun calculateSweepAngle(startAngle: Float, endAngle: Float, counterClockwise: Boolean): Float {
        val diff = endAngle - startAngle
        // Kotlin's % keeps the dividend's sign, so start 90 and end 0 give -90 here.
        var equivalentAngle = diff % 360
        val circleAngle = 360f
        if (startAngle > endAngle) {
            // Adding a full turn lifts that negative remainder, so -90 becomes a clockwise sweep
            // of 270.
            equivalentAngle += circleAngle
        }
        // the angle spans at least one full circle
        return if ((!counterClockwise && diff >= circleAngle) || (counterClockwise && startAngle - endAngle >= circleAngle)) {
            circleAngle
        } else {
            // Counter-clockwise sweeps are made negative, e.g. start 0 and end 90 give 90 - 360 =
            // -270 degrees.
            if (counterClockwise) {
                equivalentAngle - circleAngle
            } else {
                equivalentAngle
            }
        }
    }

}
