/*
 * Sets a tab's badgeColor from the "badgeColor" array via toColorInt, or to null when the value is
 * null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object BadgeColorProperty : V8ArrayProperty<Tab>("badgeColor", { tab, value ->
  tab.badgeColor = value?.toColorInt()
})
