/*
 * Maps the autoCapitalize string to the button's all-caps flag. "all" gives true, "default" or
 * null takes the value from the theme, and any other string gives false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import android.content.Context
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.ktx.getResIdFromAttr

object AutoCapitalizeProperty : StringProperty<TabrisButton>("autoCapitalize") {

  override fun set(button: TabrisButton, autoCapitalize: String?) {
    button.setSupportAllCaps(when (autoCapitalize) {
      "default", null -> button.context.getAllCapsFromTheme()
      "all" -> true
      else -> false
    })
  }

  /**
   * Reads textAllCaps from the style that textAppearanceButton resolves to, and uses true when
   * that style leaves it unset. The typed array is recycled before the value is returned.
   */
  private fun Context.getAllCapsFromTheme(): Boolean {
    obtainStyledAttributes(getResIdFromAttr(R.attr.textAppearanceButton), intArrayOf(android.R.attr.textAllCaps))
      .let { array ->
        val allCaps = array.getBoolean(0, true)
        array.recycle()
        return allCaps
      }
  }

}
