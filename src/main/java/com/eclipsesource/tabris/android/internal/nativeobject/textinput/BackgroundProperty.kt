/*
 * Sets the box fill color, and the underline style ignores this property.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout.Style.UNDERLINE

internal object BackgroundProperty : V8ObjectProperty<InputLayout>("background", { nativeObject, value ->
  if (nativeObject.style != UNDERLINE) {
    // Only a background of type "color" with a "color" array is applied, and other values leave
    // the fill unchanged.
    if(value != null) {
      value
        .takeIf { it.getString("type") == "color" }
        ?.getArrayOrNull("color")
        ?.run { nativeObject.boxBackgroundColor = toColorInt() }
    } else {
      // Null restores the style's boxBackgroundColor, or 0 if the attribute is absent, and the
      // attributes are recycled after reading.
      nativeObject.context.obtainStyledAttributes(nativeObject.style.styleResId, intArrayOf(R.attr.boxBackgroundColor))
        .run {
          nativeObject.boxBackgroundColor = getColor(0, 0)
          recycle()
        }
    }
  }
})
