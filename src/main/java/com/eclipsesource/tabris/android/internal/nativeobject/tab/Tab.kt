/*
 * Defines what a tab view exposes to its TabFolder: display properties, the link to the owning
 * folder, and the view's visibility and enabled state. detach clears the folder link and viewId
 * together. updateTabFolder asks the folder to reload its data and does nothing when there is no
 * folder.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.graphics.drawable.Drawable
import android.view.ViewGroup

import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolder

interface Tab {

  var badge: Int
  var badgeColor: Int?
  var icon: Drawable?
  var selectedIcon: Drawable?
  var tabFolder: TabFolder?
  var title: String?
  var viewId: Int?

  val viewGroup: ViewGroup

  fun getVisibility(): Int

  fun setVisibility(visibility: Int)

  fun isEnabled(): Boolean

  fun setEnabled(enabled: Boolean)

  fun detach() {
    tabFolder = null
    viewId = null
  }

  fun updateTabFolder() {
    tabFolder?.notifyDataSetChanged()
  }

}
