/*
 * Serves as a tab folder's tab bar, built on a Material bottom navigation view. Each adapter
 * change makes the inner observer rebuild the menu from the visible tabs and give every tab a
 * fresh view id, which updateBadges later uses to find its item. Text and icons share one
 * two-state color list. A tap stores the item and hands its position to the folder, and tapping
 * the current item fires a selection event.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.content.res.ColorStateList
import android.database.DataSetObserver
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.view.View

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.nativeobject.tab.Tab
import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolder.TabMode.FIXED
import com.google.android.material.bottomnavigation.BottomNavigationView

internal class BottomTabBar(private val scope: ActivityScope, private val tabFolder: TabFolder)
  : TabBar, BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView(scope.activity) {

  override var tabTintColor: Int = 0
    set(value) {
      field = value
      updateTabColor()
    }

  /**
   * This initializer runs before the init block, so the first updateTabColor call already has the
   * theme's colorPrimary.
   */
  override var selectedTabTintColor: Int = context.getColorFromAttr(android.R.attr.colorPrimary)
    set(value) {
      field = value
      updateTabColor()
    }

  override var tabMode: TabFolder.TabMode = FIXED

  override var selectedTabIndicatorTintColor: Int = 0
  private val tabUpdateObserver: TabUpdateObserver
  /**
   * This is the item last checked. menu.clear() in the observer discards it, and
   * getSelectedTabPosition then returns -1 until a new item is stored.
   */
  private var selectedItem: MenuItem? = null

  init {
    with(context.obtainStyledAttributes(itemTextAppearanceInactive, intArrayOf(android.R.attr.textColor))) {
      // Assigning through the setter replaces the default 0 and rebuilds the color list.
      tabTintColor = getColor(0, Color.WHITE)
      recycle()
    }

    tabUpdateObserver = TabUpdateObserver()
    tabFolder.adapter.registerDataSetObserver(tabUpdateObserver)

    setOnItemSelectedListener(this)
    updateTabColor()
  }

  private fun updateTabColor() {
    // The empty state set matches every item, so the checked state must come first: checked items
    // get selectedTabTintColor and all others get tabTintColor.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    val colors = intArrayOf(selectedTabTintColor, tabTintColor)
    val colorStateList = ColorStateList(states, colors)
    itemTextColor = colorStateList
    itemIconTintList = colorStateList
  }

  override fun setSelectedTabPosition(position: Int) {
    // tab may not be up to date yet -- just recreate
    if (tabFolder.adapter.count != menu.size()) {
      tabUpdateObserver.onChanged()
    }

    selectedItem = menu.getItem(position).also {
      it.isChecked = true
    }
  }

  override fun getSelectedTabPosition(): Int {
    var index = -1
    for (i in 0 until menu.size()) {
      if (menu.getItem(i) == selectedItem) {
        index = i
        break
      }
    }
    return index
  }

  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    // Positions are compared before and after the tap. Tapping item 2 while 2 is selected gives 2
    // and 2, so a selection event fires. Returning true lets the view mark the item checked.
    val currentlySelectedIndex = getSelectedTabPosition()
    selectedItem = item
    val newSelectedIndex = getSelectedTabPosition()
    tabFolder.selectedPosition = newSelectedIndex

    if (newSelectedIndex == currentlySelectedIndex) {
      tabFolder.fireSelectionEvent(newSelectedIndex)
    }

    return true
  }

  override fun setIcon(position: Int, icon: Drawable?) {
    if (position < menu.size()) {
      menu.getItem(position).icon = icon
    }
  }

  override fun updateBadges() {
    for (tab in tabFolder.adapter.getVisibleTabs()) {
      // Tabs without a viewId have no menu item yet, so they are skipped.
      val menuViewId = tab.viewId ?: continue
      val menuItem = menu.findItem(menuViewId)
      updateBadge(tab, menuItem)
    }
  }

  private fun updateBadge(tab: Tab, menuItem: MenuItem) {
    if (tab.badge > 0) {
      val badge = getOrCreateBadge(menuItem.itemId).apply {
        number = tab.badge
      }
      tab.badgeColor?.let { badgeColor -> badge.setBackgroundColor(badgeColor) }
    } else {
      removeBadge(menuItem.itemId)
    }
  }

  private inner class TabUpdateObserver : DataSetObserver() {
    override fun onChanged() {
      val visibleTabs = tabFolder.adapter.getVisibleTabs()
      // Above maxItemCount, the existing menu stays unchanged and only an error is logged.
      if (visibleTabs.size <= maxItemCount) {
        menu.clear()
        for (tab in visibleTabs) {
          tab.viewId = View.generateViewId()
          val item = menu.add(0, tab.viewId!!, 0, tab.title).apply {
            icon = tab.icon
            isEnabled = tab.isEnabled()
          }
          updateBadge(tab, item)
        }
      } else {
        scope.console.print(Console.LogLevel.ERROR, "TabFolder with tabBarLocation 'bottom' only supports up to $maxItemCount tabs.")
      }
    }
  }
}
