/*
 * Fills the GC's current path with the fill colour combined with global alpha, setting the paint
 * to fill style first because the same paint is shared with other operations.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class FillGcOperation : AbstractGcOperation("fill", charArrayOf('?')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        gc.paint.run {
            style = Paint.Style.FILL
            color = gc.fillColorWithGlobalAlpha
        }
        gc.drawCurrentPath()
    }

}
