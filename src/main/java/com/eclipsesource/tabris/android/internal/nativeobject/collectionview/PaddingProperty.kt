package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.v8.V8Object

/**
 * Replaces the generic padding property for collection views.
 */
object PaddingProperty: V8ObjectProperty<CollectionView>("padding") {

  // padding is applied to the inner recycler view, not to the refresh layout
  override fun set(collectionView: CollectionView, padding: V8Object?) {
    // Passes on to the generic view padding logic, targeting the inner recycler view.
    com.eclipsesource.tabris.android.internal.nativeobject.view.PaddingProperty.set(collectionView.recyclerView, padding)
  }
}
