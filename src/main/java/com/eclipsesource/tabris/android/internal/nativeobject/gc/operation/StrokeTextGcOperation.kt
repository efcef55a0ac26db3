/*
 * Strokes a text string onto the GC canvas at a point. execute reads the text from index 1 and x,
 * y from indices 5 and 6. initGc then puts the shared GC paint into stroke style with the stroke
 * color. drawText lays the text out in a StaticLayout and translates the canvas so that the chosen
 * anchor lands on (x, y). Subclasses can change the operation name, the paint setup and the
 * layout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

open class StrokeTextGcOperation : AbstractGcOperation {

    constructor() : super("strokeText", charArrayOf('?', 'S', 'B', 'B', 'B', 'D', 'D'))
    constructor(op: String) : super(op, charArrayOf('?', 'S', 'B', 'B', 'B', 'D', 'D'))

    override fun execute(gc: GC, properties: PrimitiveList) {
        assertPropertiesSize(properties, 7)
        val text = properties[1] as String
        val x = properties.getAsFloat(5)
        val y = properties.getAsFloat(6)
        // initGc must run before drawText, because drawText copies gc.paint into its TextPaint at
        // that moment.
        initGc(gc)
        drawText(gc, text, x, y)
    }

    /**
     * This changes the GC paint itself, so the stroke style and color stay set for later
     * operations that use the same paint.
     */
    protected open fun initGc(gc: GC) {
        gc.paint.apply {
            style = Paint.Style.STROKE
            color = gc.strokeColorWithGlobalAlpha
        }
    }

    private fun drawText(gc: GC, text: String, x: Float, y: Float) {
        // With no canvas nothing is drawn; save and restore keep the translation from leaking into
        // later operations.
        gc.canvas?.apply {
            save()
            val textLayout = createTextLayout(text, TextPaint(gc.paint))
            positionTextVertically(gc, x, y, this, textLayout)
            textLayout.draw(this)
            restore()
        }
    }

    protected open fun createTextLayout(text: String, textPaint: TextPaint): StaticLayout {
        // A width of Int.MAX_VALUE means lines break only at explicit line breaks in the text, and
        // no padding is added.
        return StaticLayout(text, textPaint, Int.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
    }

    private fun positionTextVertically(gc: GC, x: Float, y: Float, canvas: Canvas, textLayout: StaticLayout) {
        when {
            // Only a single line honours the textBaseline setting; several lines put the layout
            // bottom at y, and a layout with no lines is drawn untranslated.
            textLayout.lineCount == 1 -> anchorOneLine(canvas, textLayout, x, y, gc.verticalAlignment)
            textLayout.lineCount > 1 -> anchorMultilineBottom(x, y, canvas, textLayout)
        }
    }

    private fun anchorOneLine(canvas: Canvas, textLayout: StaticLayout, x: Float, y: Float, verticalAlignment: String?) {
        val offset = getVerticalAnchorOffset(textLayout, verticalAlignment ?: "alphabetic")
        // The offset is the anchor's distance from the layout top, so subtracting it puts the
        // anchor on y: with baseline 20 and y 100 under "alphabetic", the layout top lands at 80.
        canvas.translate(x, y - offset)
    }

    private fun getVerticalAnchorOffset(textLayout: StaticLayout, verticalAlignment: String): Float {
        return when (verticalAlignment) {
            "alphabetic" -> getBaselineAnchorOffset(textLayout)
            "bottom" -> getDescentAnchorOffset(textLayout)
            "middle" -> getCenterAnchorOffset(textLayout)
            "top" -> getAscentAnchorOffset(textLayout)
            "hanging" -> getAscentAnchorOffset(textLayout)
            "ideographic" -> getBaselineAnchorOffset(textLayout)
            else -> getBaselineAnchorOffset(textLayout)
        }
    }

    private fun getAscentAnchorOffset(textLayout: StaticLayout): Float {
        // getLineAscent is negative, so this gives the glyph top: baseline 20 and ascent -16 give
        // 4.
        return (textLayout.getLineBaseline(0) + textLayout.getLineAscent(0)).toFloat()
    }

    private fun getDescentAnchorOffset(textLayout: StaticLayout): Float {
        return (textLayout.getLineBaseline(0) + textLayout.getLineDescent(0)).toFloat()
    }

    private fun getCenterAnchorOffset(textLayout: StaticLayout): Float {
        return textLayout.height / 2f
    }

    private fun getBaselineAnchorOffset(textLayout: StaticLayout): Float {
        return textLayout.getLineBaseline(0).toFloat()
    }

    private fun anchorMultilineBottom(x: Float, y: Float, canvas: Canvas, textLayout: StaticLayout) {
        canvas.translate(x, y - textLayout.height)
    }

}
