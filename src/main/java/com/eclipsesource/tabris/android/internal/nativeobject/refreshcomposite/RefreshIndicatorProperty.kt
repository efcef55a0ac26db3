/*
 * Maps "refreshIndicator" to isRefreshing, so true shows the refresh indicator; null or false
 * hides it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import com.eclipsesource.tabris.android.BooleanProperty

object RefreshIndicatorProperty : BooleanProperty<RefreshComposite>("refreshIndicator", { swipeRefreshLayout, value ->
  swipeRefreshLayout.isRefreshing = value ?: false
})
