package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel

/**
 * Rounds all four box corners by one radius, given in device-independent units and 2 when null.
 */
internal object CornerRadiusProperty : FloatProperty<InputLayout>("cornerRadius", { nativeObject, value ->
  val radius = (value ?: 2f).toPixel(nativeObject)
  nativeObject.setBoxCornerRadii(radius, radius, radius, radius)
})
