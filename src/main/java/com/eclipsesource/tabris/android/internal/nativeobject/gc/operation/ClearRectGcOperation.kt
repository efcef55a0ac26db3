/*
 * Erases a rectangle of the GC's canvas to transparent pixels, given a five-element tuple of x, y,
 * width and height.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.PorterDuff

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ClearRectGcOperation : AbstractGcOperation("clearRect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 5)
        val x = properties.component1()
        val y = properties.component2()
        val width = properties.component3()
        val height = properties.component4()
        // Nothing happens while the GC has no canvas.
        gc.canvas?.run {
            // save and restore bracket the clip so that later drawing is not limited to this
            // rectangle.
            save()
            clipRect(x, y, x + width, y + height)
            // CLEAR mode writes transparent pixels whatever the colour, and the clip confines it
            // to the rectangle.
            drawColor(0, PorterDuff.Mode.CLEAR)
            restore()
        }
    }

}
