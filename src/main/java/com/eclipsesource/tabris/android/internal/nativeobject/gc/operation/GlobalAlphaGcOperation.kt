/*
 * Sets the transparency for later drawing by storing the float at index 1 on the GC, where stroke
 * operations read it through strokeColorWithGlobalAlpha.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class GlobalAlphaGcOperation
    : AbstractGcOperation("globalAlpha", charArrayOf('?', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.globalAlpha = properties.getAsFloat(1)
  }

}
