/*
 * Base for operations that set a color. execute checks the entry count, turns the list at index 1
 * into integers, packs them into one color int with colorTupleToInt, and passes it to setColor,
 * where each subclass chooses the GC field that receives it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.gc.colorTupleToInt
import com.eclipsesource.tabris.android.internal.nativeobject.gc.toIntegerList

internal abstract class PaintColorGcOperation(operation: String, parameters: CharArray)
  : AbstractGcOperation(operation, parameters) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    setColor(gc, properties.getAsList(1).toIntegerList().colorTupleToInt())
  }

  abstract fun setColor(gc: GC, color: Int)

}
