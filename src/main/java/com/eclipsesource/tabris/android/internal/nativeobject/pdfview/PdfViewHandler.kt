package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

/**
 * `tabris.PdfView`: the pages of the PDF given as `src`, with `load` or `load {error}` once it is
 * opened.
 */
open class PdfViewHandler(private val scope: ActivityScope) : ViewHandler<PdfView>(scope) {

  override val type = "tabris.PdfView"

  /**
   * Adds src, zoomEnabled and spacing to the general view properties.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
      SrcProperty(scope),
      ZoomEnabledProperty,
      SpacingProperty
    )
  }

  override fun create(id: String, properties: V8Object) = PdfView(scope.activity)

  override fun destroy(pdfView: PdfView) {
    // The adapter is closed first, which releases the renderer and its executor.
    pdfView.close()
    super.destroy(pdfView)
  }
}
