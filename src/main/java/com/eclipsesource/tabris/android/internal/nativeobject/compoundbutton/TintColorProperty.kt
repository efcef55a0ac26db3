/*
 * Colors a compound button's check mark and ripple from two colors, default and checked, each
 * stored in its own view tag so the two properties combine. Setting either one stores its color
 * and then rebuilds both color lists from both tags. When both tags are cleared, the tint list is
 * reset to null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.widget.CompoundButton

import androidx.core.widget.CompoundButtonCompat

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import com.eclipsesource.v8.V8Array

private const val DISABLED_ALPHA_FACTOR = 0.2F
private const val RIPPLE_ALPHA_FACTOR = 0.25F

class TintColorProperty(name: String, private val colorState: Int) : V8ArrayProperty<CompoundButton>(name) {

  override fun set(button: CompoundButton, tintColor: V8Array?) {
    button.setTag(colorState, tintColor?.toColorInt())

    val checkedColor = button.getTag(R.id.color_state_checked) as? Int
    val defaultColor = button.getTag(R.id.color_state_default) as? Int

    if (defaultColor == null && checkedColor == null) {
      CompoundButtonCompat.setButtonTintList(button, null)
    } else {
      // A missing default falls back to the theme's colorControlNormal and a missing checked color
      // falls back to the default. For example, with only checkedTintColor set, the unchecked mark
      // uses the theme color and the checked mark uses the given color.
      val defaultNativeColor = defaultColor ?: ThemeUtil.getColorValue(button.context, R.attr.colorControlNormal)
      val checkedNativeColor = checkedColor ?: defaultNativeColor
      updateRippleColor(button, checkedNativeColor, defaultNativeColor)
      updateTintColor(button, defaultNativeColor, checkedNativeColor)
    }
  }

  /**
   * ColorStateList picks the first matching state set, so the disabled entries come before the
   * checked one and the last entry serves as the fallback. Disabled colors have their alpha scaled
   * by 0.2.
   */
  private fun updateTintColor(button: CompoundButton, colorDefault: Int, colorChecked: Int) {
    CompoundButtonCompat.setButtonTintList(button,
      ColorStateList(
        arrayOf(
          intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_checked),
          intArrayOf(-android.R.attr.state_enabled),
          intArrayOf(android.R.attr.state_checked),
          intArrayOf(0)
        ),
        intArrayOf(
          colorChecked.multAlpha(DISABLED_ALPHA_FACTOR),
          colorDefault.multAlpha(DISABLED_ALPHA_FACTOR),
          colorChecked,
          colorDefault
        )
      )
    )
  }

  /**
   * mutate gives this button's background its own drawable state before recoloring. Backgrounds
   * that are not ripples are left unchanged, and ripple alpha is scaled by 0.25.
   */
  private fun updateRippleColor(button: CompoundButton, colorChecked: Int, colorUnchecked: Int) {
    (button.background.mutate() as? RippleDrawable)?.apply {
      setColor(
        ColorStateList(
          arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(0)),
          intArrayOf(colorChecked.multAlpha(RIPPLE_ALPHA_FACTOR), colorUnchecked.multAlpha(RIPPLE_ALPHA_FACTOR))
        )
      )
    }
  }

}
