/*
 * Sets a MaterialButton's corner radius from a float. Null falls back to 4, and the value is
 * converted with toPixel and rounded to whole pixels.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.google.android.material.button.MaterialButton
import kotlin.math.roundToInt

object CornerRadiusProperty : FloatProperty<MaterialButton>(
  name = "cornerRadius",
  setter = { target, value ->
    target.cornerRadius = (value ?: 4f).toPixel(target).roundToInt()
  }
)
