/*
 * Maps a join name at index 1 to an Android Paint.Join and writes it onto the GC's shared paint,
 * so it affects every later stroke that uses that paint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class LineJoinGcOperation
    : AbstractGcOperation("lineJoin", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.paint.strokeJoin = getJoin(properties)
  }

  private fun getJoin(properties: PrimitiveList): Paint.Join {
    val join = properties.getAsString(1)
    // Any name other than bevel, round or miter falls back to BEVEL instead of failing.
    return when (join) {
      "bevel" -> Paint.Join.BEVEL
      "round" -> Paint.Join.ROUND
      "miter" -> Paint.Join.MITER
      else -> Paint.Join.BEVEL
    }
  }
}
