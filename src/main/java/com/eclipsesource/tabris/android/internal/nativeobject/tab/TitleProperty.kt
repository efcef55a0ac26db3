/*
 * Sets the tab's title from the "title" string; a null value clears it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<Tab>("title", { tab, value ->
  tab.title = value
})
