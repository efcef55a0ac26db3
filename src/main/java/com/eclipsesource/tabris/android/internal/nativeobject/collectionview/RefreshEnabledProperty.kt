/*
 * Switches pull-to-refresh on or off; a null value turns it off.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.BooleanProperty

object RefreshEnabledProperty : BooleanProperty<CollectionView>("refreshEnabled", { view, value ->
    view.setRefreshEnabled(value ?: false)
})
