/*
 * Resets the GC's shared linear gradient to new start and end coordinates from a five-element
 * tuple; addColorStop then adds stops, and fillStyle with the 'linearGradient' marker turns the
 * gradient into the paint's shader.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class CreateLinearGradientGcOperation : AbstractGcOperation("createLinearGradient", charArrayOf('?', 'D', 'D', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 5)
        val x0 = properties.component1()
        val y0 = properties.component2()
        val x1 = properties.component3()
        val y1 = properties.component4()
        // Each gradient starts without the colour stops of the one before
        gc.linearGradient.colors.clear()
        gc.linearGradient.setCoords(x0, y0, x1, y1)
    }

}
