/*
 * Writes one string as the toggle button's label in both states; null becomes an empty on/off
 * text.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.togglebutton

import android.widget.ToggleButton
import com.eclipsesource.tabris.android.StringProperty

object TextProperty : StringProperty<ToggleButton>("text", { view, value ->
  view.text = value
  view.textOn = value ?: ""
  view.textOff = value ?: ""
})
