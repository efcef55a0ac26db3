/*
 * A composite view that displays the bitmap kept in its TabrisCanvas state. onDraw stretches that
 * bitmap over the view's current width and height. invalidate exposes the View implementation so
 * that it satisfies the interface.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers

open class CompositeCanvas(
    override val scope: ActivityScope,
    override val coroutineDispatcher: CoroutineContext = Dispatchers.Default,
    override var canvas: Canvas? = null,
    override var bitmap: Bitmap? = null,
    override val canvasRect: Rect = Rect(),
    override val clearPaint: Paint = Paint().also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) },
) : Composite(scope), TabrisCanvas {

    init {
        // ViewGroups skip onDraw by default, so without this the bitmap would never appear.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        drawCanvasToBitmap(canvas, width, height)
    }

    override fun invalidate() = super.invalidate()
}
