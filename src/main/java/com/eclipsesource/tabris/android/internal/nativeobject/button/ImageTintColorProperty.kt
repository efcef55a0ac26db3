/*
 * Tints the button icon with the given color, plus a disabled variant from withDisabledState. Null
 * hands the icon over to resetIconTint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState

object ImageTintColorProperty : V8ArrayProperty<TabrisButton>("imageTintColor", { target, value ->
  if (value != null) {
    target.iconTint = value.toColorInt().withDisabledState(target.context)
  } else {
    target.resetIconTint()
  }
})
