/*
 * Converts the color array to the selected tab tint. A null value falls back to Color.BLACK
 * instead of being passed on.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.graphics.Color

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

internal object SelectedTabTintColorProperty : V8ArrayProperty<TabFolder>("selectedTabTintColor", { tabFolder, arg ->
  tabFolder.selectedTabTintColor = arg?.toColorInt() ?: Color.BLACK
})
