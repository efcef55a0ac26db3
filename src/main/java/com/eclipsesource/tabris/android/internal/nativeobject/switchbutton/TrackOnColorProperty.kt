/*
 * Maps the "trackOnColor" array value to a color int on the Switch.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object TrackOnColorProperty : V8ArrayProperty<Switch>("trackOnColor", { view, value ->
  value?.apply {
    view.trackOnColor = value.toColorInt()
  }
})
