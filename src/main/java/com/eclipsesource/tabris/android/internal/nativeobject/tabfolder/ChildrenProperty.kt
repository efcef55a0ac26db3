/*
 * Replaces a tab folder's tabs from a JS array of object ids. Old tabs are detached and dropped,
 * then each id is looked up in the registry. Ids that resolve to a Tab are appended and linked
 * back to the folder, and the final notify lets tab bars rebuild.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.tab.Tab
import com.eclipsesource.v8.V8Array

internal class ChildrenProperty(val scope: ActivityScope) : V8ArrayProperty<TabFolder>("children") {

  override fun set(tabFolder: TabFolder, children: V8Array?) {
    tabFolder.adapter.tabs.forEach { it.detach() }
    tabFolder.adapter.tabs.clear()

    if (children != null) {
      for (i in 0 until children.length()) {
        (scope.objectRegistry.registryById.getSafe(children[i] as String)?.nativeObject as? Tab)?.let {
          tabFolder.adapter += it
          it.tabFolder = tabFolder
        }
      }
    }

    tabFolder.notifyDataSetChanged()
  }
}
