/*
 * Sets a tab's badge from the "badge" integer, using 0 when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.IntProperty

object BadgeProperty : IntProperty<Tab>("badge", { tab, value ->
  tab.badge = value ?: 0
})
