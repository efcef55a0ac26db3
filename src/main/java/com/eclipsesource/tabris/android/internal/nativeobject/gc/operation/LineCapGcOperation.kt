/*
 * Maps a cap name at index 1 to an Android Paint.Cap and writes it straight onto the GC's shared
 * paint, so it affects every later stroke drawn with that paint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class LineCapGcOperation
    : AbstractGcOperation("lineCap", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.paint.strokeCap = getCap(properties)
  }

  private fun getCap(properties: PrimitiveList): Paint.Cap {
    val cap = properties.getAsString(1)
    // Any name other than round, butt or square falls back to ROUND instead of failing.
    return when(cap) {
      "round" -> Paint.Cap.ROUND
      "butt" -> Paint.Cap.BUTT
      "square" -> Paint.Cap.SQUARE
      else -> Paint.Cap.ROUND
    }
  }

}
