/*
 * Adds a quadratic Bézier segment to the GC's current path, running from the current point to the
 * end point and bent toward the control point.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class QuadraticCurveToGcOperation
    : AbstractGcOperation("quadraticCurveTo", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    // Four destructured values map in order onto quadTo's control point and end point arguments.
    val (controlPointX, controlPointY, endPointX, endPointY) = properties
    gc.path.quadTo(controlPointX, controlPointY, endPointX, endPointY)
  }

}
