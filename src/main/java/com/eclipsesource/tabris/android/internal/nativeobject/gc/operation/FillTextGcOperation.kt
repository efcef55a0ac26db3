/*
 * Draws text the way the stroke-text operation does, but initGc switches the shared paint to fill
 * style with the fill colour and global alpha.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC

open class FillTextGcOperation : StrokeTextGcOperation("fillText") {

    override fun initGc(gc: GC) {
        gc.paint.apply {
            style = Paint.Style.FILL
            color = gc.fillColorWithGlobalAlpha
        }
    }

}
