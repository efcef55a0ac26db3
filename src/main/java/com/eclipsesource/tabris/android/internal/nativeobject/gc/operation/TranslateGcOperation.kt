/*
 * Shifts the GC canvas origin by the first two destructured values of the property list. The shift
 * lasts until the canvas is restored, and nothing happens without a canvas.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class TranslateGcOperation : AbstractGcOperation("translate", charArrayOf('?', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 3)
        val (x, y) = properties
        gc.canvas?.translate(x, y)
    }

}
