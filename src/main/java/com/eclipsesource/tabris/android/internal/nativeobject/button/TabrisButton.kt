/*
 * A single-line Material button whose padding and icon tint come from style resources chosen by
 * its Style. Construction limits text to one line and builds an icon tint that colors the icon
 * only when disabled, and setEnabled switches the tint mode to match. updatePadding should be
 * called after style or icon changes, since it reads padding from the icon style or the current
 * Style.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.google.android.material.button.MaterialButton

open class TabrisButton(
  context: Context,
  attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

  /**
   * Read by updatePadding and by TextColorProperty to pick the style resource.
   */
  open var style: Style = Style.ELEVATE

  init {
    maxLines = 1
    resetIconTint()
  }

  override fun setEnabled(enabled: Boolean) {
    // With the tint from resetIconTint, enabled draws a transparent tint over the icon so its own
    // colors stay, while disabled paints the icon shape in the disabled color.
    iconTintMode = if (enabled) PorterDuff.Mode.SRC_ATOP else PorterDuff.Mode.SRC_IN
    super.setEnabled(enabled)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Both measure specs pass through the unconstrain helpers before the Material button measures.
    super.onMeasure(
      unconstrainWidthSpec(widthMeasureSpec),
      unconstrainHeightSpec(heightMeasureSpec)
    )
  }

  open fun updatePadding() {
    // Any icon overrides the Style: an OUTLINE button with an icon still takes Button_Icon
    // padding.
    val styleId = if (icon == null) style.styleResId else R.style.Widget_MaterialComponents_Button_Icon
    val a = context.obtainStyledAttributes(
      styleId,
      intArrayOf(
        android.R.attr.paddingLeft,
        android.R.attr.paddingTop,
        android.R.attr.paddingRight,
        android.R.attr.paddingBottom,
        R.attr.iconPadding
      )
    )
    // Indices 0 to 3 follow the attribute array order left, top, right, bottom; a missing
    // attribute gives 0.
    setPadding(
      a.getDimensionPixelOffset(0, 0),
      a.getDimensionPixelOffset(1, 0),
      a.getDimensionPixelOffset(2, 0),
      a.getDimensionPixelOffset(3, 0)
    )
    iconPadding = a.getDimensionPixelOffset(4, 0)
    // Recycled only after every read, as a TypedArray can't be used once recycled.
    a.recycle()
  }

  /**
   * Keeps only the disabled icon tint of the default button style; the enabled state gets no tint color.
   */
  fun resetIconTint() {
    val a = context.obtainStyledAttributes(
      R.style.Widget_MaterialComponents_Button,
      intArrayOf(R.attr.iconTint)
    )
    val iconTintColorStateList = a.getColorStateList(0)
    // Left null when the default style defines no iconTint.
    iconTint = if (iconTintColorStateList == null) {
      null
    } else {
      // Looks up the disabled state; 0 if that list has no matching entry.
      val colorForState = iconTintColorStateList.getColorForState(intArrayOf(-android.R.attr.state_enabled), 0)
      // States match in order, so the empty set comes last as the catch-all that gives enabled
      // buttons color 0.
      ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
        intArrayOf(colorForState, 0)
      )
    }
    a.recycle()
  }

  enum class Style(
    private val id: String,
    @LayoutRes val layoutResId: Int,
    @StyleRes val styleResId: Int
  ) {
    ELEVATE("elevate", R.layout.button_elevate, R.style.Widget_MaterialComponents_Button),
    OUTLINE("outline", R.layout.button_outline, R.style.Widget_MaterialComponents_Button_OutlinedButton),
    FLAT("flat", R.layout.button_flat, R.style.Widget_MaterialComponents_Button_UnelevatedButton),
    TEXT("text", R.layout.button_text, R.style.Widget_MaterialComponents_Button_TextButton);

    companion object {
      /**
       * Exact, case-sensitive match: "flat" gives FLAT, "Flat" or null gives null.
       */
      fun find(id: String?) = values().find { it.id == id }
    }
  }
}
