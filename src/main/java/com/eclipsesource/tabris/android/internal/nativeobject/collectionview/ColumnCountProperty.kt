/*
 * Sets columnCount only for positive values, so null, zero or negative keep the current count.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import com.eclipsesource.tabris.android.IntProperty

object ColumnCountProperty: IntProperty<CollectionView>("columnCount", { view, value ->
    if (value != null && value > 0) {
        view.setColumnCount(value)
    }
})
