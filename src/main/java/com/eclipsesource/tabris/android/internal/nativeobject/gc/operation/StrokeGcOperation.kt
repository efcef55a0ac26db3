/*
 * Draws the GC's current path as an outline, using the stroke color combined with global alpha and
 * the stored line width.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class StrokeGcOperation
    : AbstractGcOperation("stroke", charArrayOf('?')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    // These paint settings must be in place before drawCurrentPath, and because the paint is
    // shared they stay set for later operations.
    gc.paint.style = Paint.Style.STROKE
    gc.paint.color = gc.strokeColorWithGlobalAlpha
    gc.paint.strokeWidth = gc.lineWidth
    gc.drawCurrentPath()
  }

}
