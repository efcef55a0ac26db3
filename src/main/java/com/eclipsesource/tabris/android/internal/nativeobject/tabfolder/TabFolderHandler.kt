/*
 * Creates TabFolder views for tabris.TabFolder, with its own ChildrenProperty and the tab folder
 * properties on top of the view properties, and destroys the folder's tabs before the folder.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

class TabFolderHandler(private val scope: ActivityScope) : ViewHandler<TabFolder>(scope) {

  override val type = "tabris.TabFolder"

  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(ChildrenProperty(scope)) + listOf(PagingProperty, SelectedTabIndicatorTintColorProperty,
      SelectedTabTintColorProperty, SelectionProperty, TabBarBackgroundProperty)
  }

  /**
   * The tab bar location is read at creation only.
   */
  override fun create(id: String, properties: V8Object) = TabFolder(scope, properties.getStringOrNull("tabBarLocation"))

  override fun destroy(tabFolder: TabFolder) {
    // All tabs, hidden ones too, are destroyed last-added first through the bridge before the base
    // handler destroys the folder itself.
    tabFolder.adapter.tabs.reversed().forEach { scope.bridge.destroy(it) }
    super.destroy(tabFolder)
  }
}
