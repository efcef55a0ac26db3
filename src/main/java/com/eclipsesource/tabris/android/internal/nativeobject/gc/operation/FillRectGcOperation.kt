/*
 * Fills a rectangle on the GC's canvas from a five-element tuple of x, y, width and height.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class FillRectGcOperation : AbstractGcOperation("fillRect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 5)
        // Style and colour are reset on every call because other operations reuse this paint.
        gc.paint.apply {
            style = Paint.Style.FILL
            color = gc.fillColorWithGlobalAlpha
        }
        val x = properties.component1()
        val y = properties.component2()
        val width = properties.component3()
        val height = properties.component4()
        // This does nothing without a canvas; the right and bottom edges are x + width and y +
        // height.
        gc.canvas?.drawRect(x, y, x + width, y + height, gc.paint)
    }

}
