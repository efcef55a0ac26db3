/*
 * Rotates the GC's canvas by an angle read from index 1, which is converted from radians to
 * degrees first.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class RotateGcOperation
    : AbstractGcOperation("rotate", charArrayOf('?', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    // the angle arrives in radians, Canvas.rotate expects degrees
    val degrees = (properties.getAsFloat(1) * 180.0f / kotlin.math.PI).toFloat()
    // The ?. operator skips the rotation when the GC has no canvas.
    gc.canvas?.rotate(degrees)
  }

}
