/*
 * Maps "zoomEnabled" onto PdfView.setZoomable, treating null as false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.BooleanProperty

object ZoomEnabledProperty : BooleanProperty<PdfView>("zoomEnabled", { pdfView, zoomable ->
  pdfView.setZoomable(zoomable ?: false)
})
