/*
 * Handles the PdfView "src" property. A null value closes the view. A "uri" value opens an
 * existing local file, and a "buffer" value writes its bytes to a new temp file. Either file is
 * wrapped in a PdfViewAdapter and handed to pdfView.open. Success, or any exception, is reported
 * as a "load" notification on the view's remote object, carrying "error" and the message on
 * failure. executor() is called once per adapter, so each default adapter gets its own
 * single-thread executor.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.v8.V8Object
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SrcProperty(
  private val scope: ActivityScope,
  private val createPdfTempFile: () -> File = { File.createTempFile("pdf-view-source", ".pdf") },
  private val executor: () -> ExecutorService = { Executors.newSingleThreadExecutor() }
) : V8ObjectProperty<PdfView>("src") {

  override fun set(pdfView: PdfView, v8Property: V8Object?) {
    if (v8Property == null) {
      pdfView.close()
    } else {
      try {
        val adapter = when (v8Property.getString("type")) {
          "uri" -> PdfViewAdapter(scope.activity, createPdfFileFromPath(v8Property), executor())
          "buffer" -> createPdfFileFromBuffer(v8Property).let { file -> PdfViewAdapter(scope.activity, file, executor()).also { it.setOnClose { file.delete() } } }
          else -> throw IllegalArgumentException("PdfView 'src' $v8Property is not supported")
        }
        pdfView.open(adapter)
        // Notifies only if the view has a remote object.
        scope.remoteObject(pdfView)?.notify("load")
      } catch (e: Exception) {
        scope.remoteObject(pdfView)?.notify("load", "error", e.message)
      }
    }
  }

  private fun createPdfFileFromPath(v8Property: V8Object): File {
    // The string is used directly as a filesystem path; a missing file throws, which set turns
    // into an error "load" event.
    val path = v8Property.getString("uri")
    val file = File(path)
    if (!file.exists()) {
      throw IllegalArgumentException("Pdf file not found at \"$path\". Only local file uris are supported.")
    }
    return file
  }

  private fun createPdfFileFromBuffer(v8Property: V8Object): File {
    val file = createPdfTempFile()
    file.writeBytes(v8Property.getArrayBuffer("buffer").toByteArray())
    return file
  }

}
