/*
 * Maps the "spacing" float onto the PdfView in pixels, rounded, with null meaning 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

object SpacingProperty : FloatProperty<PdfView>("spacing", { pdfView, spacing ->
  pdfView.setSpacing(spacing?.toPixel(pdfView)?.roundToInt() ?: 0)
})
