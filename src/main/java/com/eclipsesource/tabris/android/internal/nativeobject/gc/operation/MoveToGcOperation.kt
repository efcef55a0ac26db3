/*
 * Starts a new subpath of the GC's current path at the given point without adding a segment, so
 * the next lineTo or curve begins there.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class MoveToGcOperation
    : AbstractGcOperation("moveTo", charArrayOf('?', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 3)
    val (xTo, yTo) = properties
    gc.path.moveTo(xTo, yTo)
  }

}
