/*
 * Maps the "thumbOffColor" array value to a color int on the Switch.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object ThumbOffColorProperty : V8ArrayProperty<Switch>("thumbOffColor", { view, value ->
  value?.apply {
    view.thumbOffColor = value.toColorInt()
  }
})
