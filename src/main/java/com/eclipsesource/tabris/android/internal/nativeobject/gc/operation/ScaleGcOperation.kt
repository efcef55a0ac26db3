/*
 * Scales the GC's canvas by x and y factors taken from the properties, and does nothing when there
 * is no canvas.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class ScaleGcOperation
    : AbstractGcOperation("scale", charArrayOf('?', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 3)
    val (scaleX, scaleY) = properties
    gc.canvas?.scale(scaleX, scaleY)
  }

}
