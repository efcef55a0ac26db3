/*
 * Adds one colour stop to the GC's shared linear gradient, reading a position and a four-integer
 * colour tuple that colorTupleToInt packs into one integer.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.gc.colorTupleToInt
import com.eclipsesource.tabris.android.internal.nativeobject.gc.toIntegerList

class AddColorStopGcOperation : AbstractGcOperation("addColorStop", charArrayOf('?', 'I', '[', 'I', 'I', 'I', 'I', ']')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        // Index 0 is skipped; elements 1 and 2 hold the position and the colour tuple.
        assertPropertiesSize(properties, 3)
        val position = properties.getAsInteger(1)
        val colorTuple = properties.getAsList(2).toIntegerList()
        val color = colorTuple.colorTupleToInt()
        // Stops accumulate on the gradient until createLinearGradient clears them.
        gc.linearGradient.addColor(position, color)
    }

}
