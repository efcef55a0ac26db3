/*
 * Maps the "thumbOnColor" array value to a color int on the Switch.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object ThumbOnColorProperty : V8ArrayProperty<Switch>("thumbOnColor", { view, value ->
  value?.apply {
    view.thumbOnColor = value.toColorInt()
  }
})
