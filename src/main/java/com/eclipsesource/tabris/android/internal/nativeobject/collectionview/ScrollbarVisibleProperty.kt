/*
 * Shows or hides both scrollbars of the inner recycler view together; null means visible.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.BooleanProperty

object ScrollbarVisibleProperty: BooleanProperty<CollectionView>("scrollbarVisible", { view, value ->
    view.recyclerView.isHorizontalScrollBarEnabled = value ?: true
    view.recyclerView.isVerticalScrollBarEnabled = value ?: true
})
