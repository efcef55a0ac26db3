/*
 * Writes the toolbarVisible flag of a navigation view, treating a null value as false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.BooleanProperty

internal object ToolbarVisibleProperty : BooleanProperty<NavigationView>(
    name = "toolbarVisible",
    setter = { navigationView, value -> navigationView.toolbarVisible = value ?: false }
)
