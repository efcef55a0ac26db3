/*
 * Draws a bitmap registered under an id onto the GC's canvas in one of three forms chosen by tuple
 * length: at a point, scaled into a destination rectangle, or a source sub-rectangle scaled into a
 * destination rectangle. The id is looked up in the scope's object registry, and only an
 * ImageBitmap is drawn. The GC is invalidated after each call that does not throw, whether or not
 * anything was drawn.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap

import kotlin.math.roundToInt

class DrawImageGcOperation(private val scope: Scope) : AbstractGcOperation("drawImage", charArrayOf('?', 'S', 'D', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        // An unknown id, or an object that is not an ImageBitmap, yields null, and the
        // tuple-length check below is then skipped.
        val bitmap = (scope.objectRegistry.registryById.getSafe(properties.getAsString(1))?.nativeObject as? ImageBitmap)?.bitmap
        if (bitmap != null) {
            when (properties.size) {
                4 -> drawAtPosition(gc, bitmap, properties)
                6 -> drawAtPositionScaled(gc, bitmap, properties)
                10 -> drawFromSourceAtPositionScaled(gc, bitmap, properties)
                else -> throw IllegalArgumentException("The 'drawImage' operation has to be a 4, 6 or 10 element tuple but is ${properties.size} element tuple.")
            }
        }
        gc.invalidate()
    }

    private fun drawAtPosition(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
        val dx = properties.getAsFloat(2)
        val dy = properties.getAsFloat(3)
        gc.canvas?.drawBitmap(bitmap, dx, dy, gc.paint)
    }

    private fun drawAtPositionScaled(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
        // The whole bitmap is the source, so a 100x50 image drawn with width 200 and height 100 is
        // stretched twofold.
        val sourceRect = Rect(0, 0, bitmap.width, bitmap.height)
        val dx = properties.getAsFloat(2)
        val dy = properties.getAsFloat(3)
        val dWidth = properties.getAsFloat(4)
        val dHeight = properties.getAsFloat(5)
        gc.canvas?.drawBitmap(bitmap, sourceRect, RectF(dx, dy, dx + dWidth, dy + dHeight), gc.paint)
    }

    private fun drawFromSourceAtPositionScaled(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
        // Source values are rounded to whole pixels because Rect holds integers, e.g. 2.5 becomes
        // 3 and 2.4 becomes 2.
        val sx = properties.getAsFloat(2).roundToInt()
        val sy = properties.getAsFloat(3).roundToInt()
        val sWidth = properties.getAsFloat(4).roundToInt()
        val sHeight = properties.getAsFloat(5).roundToInt()
        val dx = properties.getAsFloat(6)
        val dy = properties.getAsFloat(7)
        val dWidth = properties.getAsFloat(8)
        val dHeight = properties.getAsFloat(9)
        // Rect and RectF take right and bottom edges, so the widths and heights are added to the
        // origins.
        val sourceRect = Rect(sx, sy, sx + sWidth, sy + sHeight)
        val targetRect = RectF(dx, dy, dx + dWidth, dy + dHeight)
        gc.canvas?.drawBitmap(bitmap, sourceRect, targetRect, gc.paint)
    }

}
