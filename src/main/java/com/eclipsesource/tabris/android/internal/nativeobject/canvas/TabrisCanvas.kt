/*
 * Shared bitmap-canvas behaviour for the composite and flex canvas views, built on fields that
 * each implementer supplies. initCanvas creates or reuses a Canvas over a bitmap for a given size.
 * drawCanvasToBitmap paints that bitmap onto the view. toBlob encodes it in the background, and
 * destroy releases it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8Function

import java.io.ByteArrayOutputStream

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface TabrisCanvas {
    val scope: Scope
    val coroutineDispatcher: CoroutineContext
    var canvas: Canvas?
    var bitmap: Bitmap?
    val canvasRect: Rect
    val clearPaint: Paint

    fun invalidate()

    fun destroy() {
        bitmap?.recycle()
        bitmap = null
        canvas = null
    }

    fun drawCanvasToBitmap(canvas: Canvas, width: Int, height: Int) {
        // Nothing is drawn while no bitmap exists, for example after destroy or after a zero-sized
        // initCanvas.
        bitmap?.let {
            try {
                // Only right and bottom are set, so the bitmap is scaled into the rect from
                // canvasRect's left and top out to the given size.
                canvasRect.right = width
                canvasRect.bottom = height
                canvas.drawBitmap(it, null, canvasRect, null)
            } catch (e: Exception) {
                scope.log.error(e)
            }
        }
    }

    fun initCanvas(width: Int, height: Int) {
        // The canvas is rebuilt when there is no bitmap, when the size is 0x0, or when the size
        // differs from the current canvas; a null canvas makes both size checks true.
        if (bitmap == null || width == 0 && height == 0 || width != canvas?.width || height != canvas?.height) {
            destroy()
            createCanvasAndBitmap(width, height)
        } else {
            // same size: reuse the bitmap, clear it and reset the transformation
            canvas?.drawPaint(clearPaint)
            canvas?.setMatrix(Matrix())
        }
    }

    private fun createCanvasAndBitmap(width: Int, height: Int) {
        // If either side is zero or negative, no bitmap is made, only an unbacked Canvas, so
        // nothing drawn on it is shown.
        if (width > 0 && height > 0) {
            Bitmap.createBitmap(width, height, ARGB_8888).also {
                canvas = Canvas(it)
                bitmap = it
            }
        } else {
            destroy()
            canvas = Canvas()
        }
    }

    fun toBlob(format: BlobFormat, quality: Int, onSuccess: V8Function) {
        // If the scope yields no coroutine scope, nothing runs and onSuccess is never called.
        scope.coroutineScope(this)?.launch {
            val outputStream = ByteArrayOutputStream()
            // Compression runs on coroutineDispatcher, which is Dispatchers.Default unless the
            // constructor is given another.
            withContext(coroutineDispatcher) {
                bitmap?.compress(format.compressFormat, quality, outputStream)
            }
            // Empty output, for example when there is no bitmap, is reported as null instead of a
            // buffer.
            if (outputStream.size() > 0) {
                onSuccess.callAndClose(scope, outputStream.toByteArray().toV8ArrayBuffer(scope), format.mimeType)
            } else {
                onSuccess.callAndClose(scope, null)
            }
        }
    }

    enum class BlobFormat(val mimeType: String, val compressFormat: Bitmap.CompressFormat, val quality: Int) {
        PNG("image/png", Bitmap.CompressFormat.PNG, 100),
        JPEG("image/jpeg", Bitmap.CompressFormat.JPEG, 92),
        WEBP("image/webp", Bitmap.CompressFormat.WEBP, 80),
        ;

        companion object {
            /**
             * Only an exact match counts, so a null or unknown type returns null.
             */
            fun find(mimeType: String?): BlobFormat? {
                return values().find { it.mimeType == mimeType }
            }
        }
    }
}
