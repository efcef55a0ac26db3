/*
 * Converts the selectedTabIndicatorTintColor array to a color int. A null value reaches the tab
 * folder as null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

internal object SelectedTabIndicatorTintColorProperty : V8ArrayProperty<TabFolder>("selectedTabIndicatorTintColor", { tabFolder, arg ->
  tabFolder.selectedTabIndicatorTintColor = arg?.toColorInt()
})
