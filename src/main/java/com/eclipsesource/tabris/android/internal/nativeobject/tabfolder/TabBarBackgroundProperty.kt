/*
 * Wraps the tabBarBackground color in a ColorDrawable for the tab folder. A null value passes null
 * through instead of a drawable.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.graphics.drawable.ColorDrawable

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

internal object TabBarBackgroundProperty : V8ArrayProperty<TabFolder>("tabBarBackground", { tabFolder, arg ->
  tabFolder.setTabBarBackground(arg?.let { ColorDrawable(it.toColorInt()) })
})
