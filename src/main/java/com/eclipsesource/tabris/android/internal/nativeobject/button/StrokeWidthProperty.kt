/*
 * Sets the button's stroke width in pixels and reads it back through toDip. A value is converted
 * with toPixel and rounded. Null reads strokeWidth from the button's style, using 1 converted with
 * toPixel when the style has none. Padding is updated afterwards.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

object StrokeWidthProperty : FloatProperty<TabrisButton>(
  name = "strokeWidth",
  setter = { target, value ->
    target.strokeWidth = if (value != null) {
        value.toPixel(target).roundToInt()
      } else {
        target.context.obtainStyledAttributes(target.style.styleResId, intArrayOf(R.attr.strokeWidth))
          .let { array ->
            val strokeWidth = array.getDimensionPixelOffset(0, 1.toPixel(target.context).roundToInt())
            array.recycle()
            strokeWidth
          }
      }
    target.updatePadding()
  },
  getter = { target ->
    target.strokeWidth.toDip(target)
  }
)
