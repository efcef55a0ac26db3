/*
 * Sets the horizontal alignment of the shared GC paint from a string, and text drawn later with
 * that paint uses it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class TextAlignGcOperation : AbstractGcOperation("textAlign", charArrayOf('?', 'S')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 2)
        // A null value means "left" and unknown strings also end up LEFT; "start" and "end" map to
        // LEFT and RIGHT whatever the text direction.
        val value = if (properties[1] == null) "left" else properties.getAsString(1)
        gc.paint.textAlign = getHorizontalAlignment(value)
    }

    private fun getHorizontalAlignment(alignment: String?): Paint.Align {
        return when (alignment) {
            "center" -> Paint.Align.CENTER
            "end" -> Paint.Align.RIGHT
            "left" -> Paint.Align.LEFT
            "right" -> Paint.Align.RIGHT
            "start" -> Paint.Align.LEFT
            else -> Paint.Align.LEFT
        }
    }

}
