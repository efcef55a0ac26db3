/*
 * Builds an ellipse, or an arc of one, as a separate Path with its angles in degrees, then rotates
 * it around its centre and appends it to the GC's current path. The sweep angle comes from
 * ArcGcOperation's calculation, so ellipse and arc follow the same start, end and anticlockwise
 * rules.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * Adds an ellipse or an arc of one to the path: `[op, x, y, radiusX, radiusY, rotation,
 * startAngle, endAngle, anticlockwise]`, angles in radians.
 */
class EllipseGcOperation : AbstractGcOperation("ellipse", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'D', 'D', 'B')) {

  private val arc = ArcGcOperation()

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 9)
    val x = properties.getAsFloat(1)
    val y = properties.getAsFloat(2)
    val radiusX = properties.getAsFloat(3)
    val radiusY = properties.getAsFloat(4)
    val startAngle = properties.getAsFloat(6).toDegrees()
    val sweepAngle = arc.calculateSweepAngle(startAngle, properties.getAsFloat(7).toDegrees(), properties.getAsBoolean(8))
    val rect = RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY)
    val ellipse = Path()
    // A sweep of exactly 360 adds the whole oval instead of an arc.
    if (sweepAngle == 360f) {
      ellipse.addOval(rect, Path.Direction.CW)
    } else {
      ellipse.arcTo(rect, startAngle, sweepAngle)
    }
    // The rotation is applied after the shape is built, around the centre (x, y), so the bounding
    // rect can stay axis-aligned. For example, a rotation of π/2 turns the shape by 90°.
    ellipse.transform(Matrix().apply { setRotate(properties.getAsFloat(5).toDegrees(), x, y) })
    gc.path.addPath(ellipse)
  }

  /**
   * Converts radians to degrees, so π becomes 180.
   */
  private fun Float.toDegrees(): Float = (this * 180f / Math.PI).toFloat()
}
