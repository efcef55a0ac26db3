/*
 * Applies "drawerActionVisible" to the navigation view, treating a null value as false; no getter
 * is defined.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.BooleanProperty

object DrawerActionVisibleProperty : BooleanProperty<NavigationView>(
  "drawerActionVisible",
  { navigationView, visible -> navigationView.drawerActionVisible = visible ?: false }
)
