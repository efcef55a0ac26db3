/*
 * Connects "tabris.Printer" objects to Android printing. create builds a Printer around a print
 * service taken from the system PrintManager. The "print" call reads the onResult and onError
 * callbacks, the job name and the data bytes, then picks a document adapter by content type and
 * hands all of them to the Printer. An unsupported content type is reported through onError, and
 * no job is started.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.print.PrintDocumentAdapter
import android.print.PrintManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

open class PrinterHandler(private val scope: Scope) : ObjectHandler<Printer> {

    override val type = "tabris.Printer"

    /**
     * The !! throws if the context returns no PrintManager service.
     */
    override fun create(id: String, properties: V8Object) =
        Printer(scope, TabrisPrintService(ContextCompat.getSystemService(scope.context, PrintManager::class.java)!!))

    override fun call(printer: Printer, method: String, properties: V8Object) = when (method) {
        "print" -> print(printer, properties)
        else -> null
    }

    override fun destroy(printer: Printer) {
        printer.destroy()
    }

    private fun print(printer: Printer, properties: V8Object) {
        // Both callbacks must be present, because a missing one makes the cast to V8Function throw
        // before any printing starts.
        val (onResult, onError) = scope.bridge.entangle {
            arrayOf("onResult", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
        }
        val jobName = properties.getJobName()
        val adapter = createAdapter(properties, jobName, onError)
        if (adapter != null) {
            printer.print(jobName, adapter, onResult, onError)
        }
    }

    private fun createAdapter(properties: V8Object, fileName: String, onError: V8Function): PrintDocumentAdapter? {
        val options = properties.getObjectOrNull("options")
        // Missing options or a missing contentType mean PDF, and trimming lets " image/png " still
        // reach the image branch.
        val contentType = options?.getStringOrNull("contentType")?.trim() ?: "application/pdf"
        // The data array buffer is copied into a byte array once. The PDF adapter gets it wrapped
        // as a ByteBuffer, and the image adapter gets the raw bytes.
        val buffer = properties.getArrayBuffer("data").toByteArray()
        val adapter: PrintDocumentAdapter?
        when {
            contentType == "application/pdf" ->
                adapter = PdfPrintDocumentAdapter(scope, fileName, buffer.asByteBuffer(), onError)
            // Any image subtype, such as "image/jpeg" or "image/png", goes to the image adapter.
            contentType.startsWith("image/") ->
                adapter = ImagePrintDocumentAdapter(scope, fileName, buffer, onError)
            else -> {
                // For example, "text/plain" reports "Printing does not support contentType
                // text/plain". The null adapter then makes print skip the job.
                onError.callAndClose(scope, "Printing does not support contentType $contentType")
                adapter = null
            }
        }
        return adapter
    }

    /**
     * The options jobName wins, and otherwise the app's name from its resources is used.
     */
    private fun V8Object.getJobName() =
        getObjectOrNull("options")?.getStringOrNull("jobName")
            ?: scope.context.getString(ThemeUtil.getAppNameResId(scope.context))

}
