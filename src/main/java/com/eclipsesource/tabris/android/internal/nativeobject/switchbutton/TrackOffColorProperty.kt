/*
 * Maps the "trackOffColor" array value to a color int on the Switch.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object TrackOffColorProperty : V8ArrayProperty<Switch>("trackOffColor", { view, value ->
  value?.apply {
    view.trackOffColor = value.toColorInt()
  }
})
