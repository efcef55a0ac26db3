/*
 * Sets the fill source either to the GC's accumulated linear gradient, when the tuple is exactly
 * the marker string 'linearGradient', or to a colour that the PaintColorGcOperation superclass
 * handles through setColor.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Shader

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

internal class FillStyleGcOperation : PaintColorGcOperation("fillStyle", charArrayOf('?', '[', 'I', 'I', 'I', 'I', ']')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        if (properties.size == 2 && properties[1] == "linearGradient") {
            applyShader(gc)
        } else {
            super.execute(gc, properties)
        }
    }

    private fun applyShader(gc: GC) {
        val linearGradient = gc.linearGradient
        val shader = linearGradient.run {
            // MIRROR tiling reflects the gradient beyond its end points, and null positions spread
            // the colour stops evenly.
            android.graphics.LinearGradient(x0, y0, x1, y1, colors.toIntArray(), null, Shader.TileMode.MIRROR)
        }
        gc.paint.shader = shader
    }

    override fun setColor(gc: GC, color: Int) {
        gc.fillColor = color
        // A colour replaces a gradient
        gc.paint.shader = null
    }

}
