/*
 * Sets the button's background tint from a background object, or restores the style's tint on
 * null. Only objects whose type is "color" have an effect, and TEXT and OUTLINE buttons keep their
 * tint. A color becomes a two-state list: 0x1F000000 when disabled, and the given color otherwise.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Object

object BackgroundProperty : V8ObjectProperty<TabrisButton>("background") {

  override fun set(button: TabrisButton, background: V8Object?) {
    if (background != null) {
      if (background.getString("type") == "color") {
        val color = background.getArray("color").toColorInt()
        if (button.style != TabrisButton.Style.TEXT && button.style != TabrisButton.Style.OUTLINE) {
          button.backgroundTintList = createColorStateList(color)
        }
      }
    } else {
      // Null reads backgroundTint from the button's own style resource, so the reset matches the
      // style the button was created with.
      button.backgroundTintList = button.context
        .obtainStyledAttributes(button.style.styleResId, intArrayOf(R.attr.backgroundTint))
        .let { array ->
          val colorStateList = array.getColorStateList(0)
          array.recycle()
          colorStateList
        }
    }
  }

  private fun createColorStateList(color: Int): ColorStateList {
      return ColorStateList(
        arrayOf(
          intArrayOf(-android.R.attr.state_enabled),
          intArrayOf()
        ),
        intArrayOf(
          0x1F000000,
          color
        )
      )
  }

}
