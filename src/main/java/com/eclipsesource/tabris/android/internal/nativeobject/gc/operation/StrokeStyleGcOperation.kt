/*
 * Sets the color that later stroke operations use, through the shared color parsing in
 * PaintColorGcOperation.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC

internal class StrokeStyleGcOperation
    : PaintColorGcOperation("strokeStyle", charArrayOf('?', '[', 'I', 'I', 'I', 'I', ']')) {

  override fun setColor(gc: GC, color: Int) {
    gc.strokeColor = color
  }

}
