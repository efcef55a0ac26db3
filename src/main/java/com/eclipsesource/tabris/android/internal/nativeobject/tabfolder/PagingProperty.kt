/*
 * Maps "paging" onto pagingEnabled, and a null value means false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import com.eclipsesource.tabris.android.BooleanProperty

internal object PagingProperty : BooleanProperty<TabFolder>("paging", { tabFolder, value ->
  tabFolder.pagingEnabled = value ?: false
})
