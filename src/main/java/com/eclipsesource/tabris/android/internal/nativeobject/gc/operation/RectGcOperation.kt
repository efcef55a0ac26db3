/*
 * Adds a closed rectangle to the GC's current path without drawing it, and a later stroke renders
 * it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Path
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class RectGcOperation
    : AbstractGcOperation("rect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (x, y, width, height) = properties
    // Path.addRect takes right and bottom edges, so width and height are added to the origin: x 10
    // with width 20 gives a right edge of 30.
    gc.path.addRect(x, y, x + width, y + height, Path.Direction.CW)
  }

}
