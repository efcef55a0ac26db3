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
  // When neither bar exists, the decor view keeps its current visibility; a bar back at its
  // default writes zero, so the bars are restored.
  if (statusBar != null || navBar != null) {
    scope.activity.window.decorView.systemUiVisibility = visibility
  }
}
