/*
 * Implements Tab on a Composite, so the tab serves as its own viewGroup. Each setter stores the
 * value and then refreshes the owning TabFolder, if any. A badge change calls only updateBadges,
 * while title, icons and badge color call notifyDataSetChanged through updateTabFolder. Assigning
 * tabFolder copies the folder's enabled state into the tab, and a null folder leaves the tab
 * enabled.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolder

class CompositeTab(scope: ActivityScope) : Composite(scope), Tab {

  override var badge: Int = 0
    set(value) {
      field = value
      tabFolder?.updateBadges()
    }
  override var badgeColor: Int? = null
    set(value) {
      field = value
      updateTabFolder()
    }
  override var icon: Drawable? = null
    set(value) {
      field = value
      updateTabFolder()
    }
  override var selectedIcon: Drawable? = null
    set(value) {
      field = value
      updateTabFolder()
    }
  override var tabFolder: TabFolder? = null
    set(value) {
      field = value
      setEnabled(value?.isEnabled() ?: true)
    }
  override var title: String? = null
    set(value) {
      field = value
      updateTabFolder()
    }
  override var viewId: Int? = null
  override val viewGroup: ViewGroup = this

}
