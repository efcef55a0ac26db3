package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

import com.eclipsesource.tabris.android.internal.ktx.hasFlag

class CustomTypefaceSpan(val typeface: Typeface) : MetricAffectingSpan() {
  override fun updateMeasureState(textPaint: TextPaint) {
    applyTypeFace(textPaint)
  }

  override fun updateDrawState(textPaint: TextPaint) {
    applyTypeFace(textPaint)
  }
  
  /**
   * Shared by measure and draw so the line metrics and the rendered glyphs use the same typeface
   * and simulated styles.
   */
  private fun applyTypeFace(paint: TextPaint) {
    // A paint with no typeface set draws with the default one, which has no style.
    val old = paint.typeface?.style ?: Typeface.NORMAL
    val new = typeface.style
    
    // styles of the current paint that the new typeface lacks are simulated
    val fake = old and new.inv()
    
    if (fake hasFlag Typeface.BOLD) paint.isFakeBoldText = true
    if (fake hasFlag Typeface.ITALIC) paint.textSkewX = -0.25f
    
    paint.typeface = typeface
  }
  
}
