/*
 * Passes already encoded PDF bytes to the Android print framework without rendering them. onWrite
 * checks the buffer's leading bytes against a fixed signature. When they match, it copies the
 * buffer to the print destination; otherwise, or on any exception, the message goes both to the
 * framework callback and to onError.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.v8.V8Function
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels

/**
 PrintDocumentAdapter that takes binary PDF data and builds a print job with it.
 */
class PdfPrintDocumentAdapter(private val scope: Scope, private val fileName: String, private val data: ByteBuffer, private val onError: V8Function) : PrintDocumentAdapter() {

    override fun onLayout(oldAttributes: PrintAttributes, newAttributes: PrintAttributes, cancellationSignal: CancellationSignal, callback: LayoutResultCallback, extras: Bundle) {
        val info = PrintDocumentInfo.Builder(fileName)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // No page count is set, and the content is always reported as unchanged.
        callback.onLayoutFinished(info, false);
    }

    override fun onWrite(pages: Array<out PageRange>, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal, callback: WriteResultCallback) {
        try {
            if (isPdf()) {
                FileOutputStream(destination.fileDescriptor).use { outputStream ->
                    Channels.newChannel(outputStream).write(data)
                    callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                }
            } else {
                throw IllegalArgumentException("Document is not a valid PDF")
            }
        } catch (e: Exception) {
            // A buffer shorter than five bytes makes the index check throw, and that failure is
            // reported here too.
            callback.onWriteFailed(e.message)
            onError.callAndClose(scope, e.message)
        }
    }

    private fun isPdf(): Boolean {
        var isPdf = false
        if (data[0] == 0x25.toByte() && data[1] == 0x50.toByte() && data[2] == 0x44.toByte() && data[3] == 0x46.toByte() && data[4] == 0x2D.toByte()) {
            isPdf = true
        }
        // The absolute reads leave the position alone, but writing moves it to the end; rewinding
        // makes each onWrite copy the buffer from its start.
        data.rewind()
        return isPdf
    }
}
