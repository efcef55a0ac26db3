/*
 * Links the "selection" string to the folder's setSelectedTab and getSelectedTab.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import com.eclipsesource.tabris.android.StringProperty

internal object SelectionProperty : StringProperty<TabFolder>(
    name = "selection",
    setter = { tabFolder, arg -> tabFolder.setSelectedTab(arg) },
    getter = { tabFolder -> tabFolder.getSelectedTab() }
)
