package com.eclipsesource.tabris.android.internal

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.navigationbar.NavigationBar
import com.eclipsesource.tabris.android.internal.nativeobject.statusbar.StatusBar

internal fun updateSystemUiVisibility(scope: ActivityScope) {
  val nativeObjects = scope.objectRegistry.registryByNativeObject.keys
  val statusBar = nativeObjects.filterIsInstance<StatusBar>().firstOrNull()
  val navBar = nativeObjects.filterIsInstance<NavigationBar>().firstOrNull()
  // Flags from both bars are combined with bitwise or; absent bars contribute zero.
  val visibility = (statusBar?.systemUiVisibility ?: 0) or (navBar?.systemUiVisibility ?: 0)
  // When neither bar sets a flag, the decor view keeps its current visibility instead of being
  // reset to zero.
  if (visibility != 0) {
    scope.activity.window.decorView.systemUiVisibility = visibility
  }
}
