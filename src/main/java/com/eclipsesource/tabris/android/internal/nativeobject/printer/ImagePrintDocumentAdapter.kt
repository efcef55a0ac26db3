/*
 * Prints a single image by decoding its bytes and drawing them on a one-page PDF that the Android
 * print framework sends to the printer. The framework calls onLayout first, which stores the
 * chosen print attributes and reports a one-page photo document. onWrite then builds the PDF from
 * those attributes through createPdfDocument, scales and centres the bitmap with a matrix, and
 * streams the result to the destination descriptor. Decode and write failures are passed as text
 * to onError, and write failures also go to the framework's callback.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.pdf.PrintedPdfDocument
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.v8.V8Function
import java.io.FileOutputStream
import kotlin.math.min

/**
 Adapter used for printing images.

 [android.print.PrintDocumentAdapter] which decodes image data and renders it on a [android.print.pdf.PrintedPdfDocument]
 */
open class ImagePrintDocumentAdapter(private val scope: Scope, private val fileName: String, private val data: ByteArray, private val onError: V8Function) : PrintDocumentAdapter() {

    /**
     * Set by onLayout and read by createPdfDocument; it stays null until the first layout.
     */
    private var printAttributes: PrintAttributes? = null

    override fun onLayout(oldPrintAttributes: PrintAttributes, newPrintAttributes: PrintAttributes, cancellationSignal: CancellationSignal, layoutResultCallback: LayoutResultCallback, bundle: Bundle) {
        printAttributes = newPrintAttributes
        val info = PrintDocumentInfo.Builder(fileName)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
            .setPageCount(1)
            .build()
        // Reports the layout as changed only when the new attributes differ from the old ones.
        layoutResultCallback.onLayoutFinished(info, newPrintAttributes != oldPrintAttributes)
    }

    override fun onWrite(pageRanges: Array<PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal, resultCallback: WriteResultCallback) {
        try {
            // When createPdfDocument yields null, no bytes are written to the stream.
            FileOutputStream(destination.fileDescriptor).use { outputStream ->
                createPdfDocument()?.run { writeTo(outputStream); close() }
                resultCallback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (throwable: Throwable) {
            resultCallback.onWriteFailed(throwable.message ?: "Could not write image to print job")
            // Any Throwable lands here, including errors raised while decoding or drawing the
            // bitmap.
            onError.callAndClose(scope, "Could not write image to print job. ${throwable.message ?: ""}")
        }
    }

    open fun createPdfDocument(): PrintedPdfDocument? {
        // Without stored attributes there is no page size to draw on, so no document is built.
        val attributes = this.printAttributes ?: return null
        val document = PrintedPdfDocument(scope.context, attributes)
        val page = document.startPage(1)
        drawBitmapToPage(page)
        document.finishPage(page)
        return document
    }

    private fun drawBitmapToPage(page: PdfDocument.Page) {
        // decodeByteArray returns null for data it cannot decode; the page is then left blank but
        // still finished and written.
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        if (bitmap != null) {
            page.canvas.drawBitmap(bitmap, createMatrix(bitmap.width, bitmap.height, page.info.contentRect), null)
        } else {
            onError.callAndClose(scope, "Can not render image file for printing")
        }
    }

    private fun createMatrix(bitmapWidth: Int, bitmapHeight: Int, content: Rect): Matrix {
        val scaleX = content.width().toFloat() / bitmapWidth
        val scaleY = content.height().toFloat() / bitmapHeight
        val groupScaleFactor = min(scaleX, scaleY)
        // Example: a 500x700 content area and a 1000x1000 bitmap give scales of 0.5 and 0.7, so
        // the factor is 0.5, translationX is 0 and translationY is (700 - 500) / 2 = 100.
        val translationX = (content.width() - (bitmapWidth * groupScaleFactor)) / 2
        val translationY = (content.height() - (bitmapHeight * groupScaleFactor)) / 2
        val matrix = Matrix()
        // postScale followed by postTranslate scales first and then shifts in page units. The
        // offsets come from the content size only, not from the content rect's left or top.
        matrix.postScale(groupScaleFactor, groupScaleFactor)
        matrix.postTranslate(translationX, translationY)
        return matrix
    }
}
