/*
 * Draws a rectangle outline straight onto the canvas and leaves the current path alone, using the
 * same paint setup as stroke.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class StrokeRectGcOperation
    : AbstractGcOperation("strokeRect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    gc.paint.style = Paint.Style.STROKE
    gc.paint.color = gc.strokeColorWithGlobalAlpha
    gc.paint.strokeWidth = gc.lineWidth
    val (x, y, width, height) = properties
    // Right and bottom edges come from origin plus size, and nothing is drawn when canvas is null.
    gc.canvas?.drawRect(x, y, x + width, y + height, gc.paint)
  }

}
