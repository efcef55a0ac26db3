package com.eclipsesource.tabris.android.internal.toolkit.util

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.TypefaceRegistry

object TextUtil {

  /**
   * Applies the font's typeface and size (dip); a null font restores the default typeface.
   */
  fun setFont(scope: Scope, view: TextView, font: Font?) {
    if (font == null) {
      view.typeface = Typeface.DEFAULT
      return
    }
    view.typeface = getTypefaceFromFont(scope, font)
    // A font without a size keeps the view's current text size.
    font.size?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.toFloat()) }
  }

  fun getTypefaceFromFont(scope: Scope, font: Font) = getTypeface(font, scope.typefaceRegistry)

  /**
   * The first family registered by the app wins; otherwise the first family is looked up among
   * the system fonts. Style and weight are applied on top.
   */
  fun getTypeface(font: Font, typefaceRegistry: TypefaceRegistry): Typeface {
    // Blanks and quotes around each family are stripped, so ' "Roboto" ' becomes Roboto. Names
    // left empty drop out.
    val families = font.families.map { it.trim().trim('"', '\'') }.filter { it.isNotEmpty() }
    // When no family is left, Typeface.create gets null and returns the default family.
    val base = families.firstNotNullOfOrNull { typefaceRegistry.find(it) }
        ?: Typeface.create(families.firstOrNull(), Typeface.NORMAL)
    return Typeface.create(base, getStyle(font))
  }

  private fun getStyle(font: Font): Int {
    // medium and black count as bold. Every other weight is normal.
    val bold = font.weight in listOf("bold", "black", "medium")
    val italic = font.style == "italic"
    return when {
      bold && italic -> Typeface.BOLD_ITALIC
      bold -> Typeface.BOLD
      italic -> Typeface.ITALIC
      else -> Typeface.NORMAL
    }
  }
}
