/*
 * A material switch with separately settable on and off colors for thumb and track. Each setter
 * stores its color and rebuilds that part's tint list from both stored colors and a theme-derived
 * disabled color. The initial values are not applied until a setter runs.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.google.android.material.switchmaterial.SwitchMaterial

class Switch(context: Context): SwitchMaterial(context) {

  var thumbOnColor = context.getColorFromAttr(R.attr.colorAccent)
    set(value) {
      field = value
      // Rebuilds the list from both thumb colors, so the other thumb color's current value is
      // applied too.
      updateThumbColors()
    }

  var thumbOffColor = context.getColorFromAttr(R.attr.colorSwitchThumbNormal)
    set(value) {
      field = value
      updateThumbColors()
    }

  var trackOnColor = context.getColorFromAttr(R.attr.colorControlActivated).multAlpha(0.3f)
    set(value) {
      field = value
      updateTrackColors()
    }

  var trackOffColor = context.getColorFromAttr(android.R.attr.colorForeground).multAlpha(0.3f)
    set(value) {
      field = value
      updateTrackColors()
    }

  private fun updateThumbColors() {
    val array = context.obtainStyledAttributes(null, intArrayOf(R.attr.colorSwitchThumbNormal))
    // Disabled thumb color taken from the theme's colorSwitchThumbNormal list; 0 if no state
    // matches, null if the attribute holds no list.
    val thumb = array.getColorStateList(0)?.getColorForState(intArrayOf(-android.R.attr.state_enabled), 0)
    array.recycle()

    thumbTintList = createColorStateList(thumbOnColor, thumbOffColor, thumb ?: Color.BLACK)
  }

  private fun updateTrackColors() {
    val track = context.getColorFromAttr(android.R.attr.colorForeground).multAlpha(0.1f)

    trackTintList = createColorStateList(trackOnColor, trackOffColor, track)
  }

  /**
   * Order matters because the first matching spec wins: disabled beats checked, and the empty spec
   * catches the rest. For example, disabled and checked gives colorDisabled, while enabled and
   * unchecked gives colorOff.
   */
  private fun createColorStateList(colorOn: Int, colorOff: Int, colorDisabled: Int): ColorStateList =
    ColorStateList(
      arrayOf(
        intArrayOf(-android.R.attr.state_enabled),
        intArrayOf(android.R.attr.state_checked),
        intArrayOf()
      ),
      intArrayOf(colorDisabled, colorOn, colorOff)
    )

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    super.onMeasure(unconstrainWidthSpec(widthSpec), unconstrainHeightSpec(heightSpec))
  }
}
