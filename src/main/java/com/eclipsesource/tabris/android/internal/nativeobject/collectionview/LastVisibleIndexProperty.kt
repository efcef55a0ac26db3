/*
 * Reports lastVisibleItemPosition as lastVisibleIndex; only a getter is supplied.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.IntProperty

object LastVisibleIndexProperty: IntProperty<CollectionView>("lastVisibleIndex", getter = {
  it.lastVisibleItemPosition
})
