/*
 * Replaces each '\n' and '\r' in the displayed text with U+FEFF, so line breaks are not shown
 * while the underlying text stays unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.text.method.ReplacementTransformationMethod

open class NewLineTransformationMethod : ReplacementTransformationMethod() {

  private val originalChars: CharArray by lazy {
    charArrayOf('\n', '\r')
  }

  private val replacementChars: CharArray by lazy {
    charArrayOf('\ufeff','\ufeff')// zero width non breaking space
  }

  override fun getOriginal(): CharArray = originalChars

  override fun getReplacement(): CharArray = replacementChars

}
