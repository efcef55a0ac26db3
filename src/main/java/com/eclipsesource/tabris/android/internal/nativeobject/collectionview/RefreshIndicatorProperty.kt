/*
 * Sets the refresh spinner (null stops it) and reads it back from isRefreshing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.BooleanProperty

object RefreshIndicatorProperty : BooleanProperty<CollectionView>("refreshIndicator",
  { view, value -> view.setRefreshing(value ?: false) },
  { view -> view.isRefreshing }
)
