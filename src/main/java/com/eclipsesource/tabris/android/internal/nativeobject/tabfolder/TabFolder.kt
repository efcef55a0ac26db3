package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

import com.eclipsesource.tabris.android.ActivityScope

/**
 * A pager of tabs above the tab bar that the create-time tabBarLocation picks: "bottom" gives a
 * BottomTabBar, any other location no bar. A selection by the user (in the bar or by paging) is
 * sent as "selectionChanged" with the key "selection", the id of the selected tab; one made by JS
 * is not.
 */
class TabFolder(private val scope: ActivityScope, tabBarLocation: String?) : LinearLayout(scope.activity) {

  val adapter = TabFolderAdapter()
  /**
   * The pager reads pagingEnabled on every touch.
   */
  private val viewPager = TabViewPager(context)
  private val tabBar: TabBar
  /**
   * Set while JS changes the selection or the tabs, so that only the user's selections are sent.
   */
  private var selectionFromJs = false

  /**
   * Off by default. Swiping does nothing until this is enabled, but selection through the tab bar
   * or from JS still works.
   */
  var pagingEnabled = false

  var selectedTabIndicatorTintColor: Int? = null
    set(value) {
      field = value
      // A null color reaches the bar as 0.
      tabBar.selectedTabIndicatorTintColor = value ?: 0
    }

  var selectedTabTintColor: Int
    get() = tabBar.selectedTabTintColor
    set(value) {
      tabBar.selectedTabTintColor = value
    }

  var selectedPosition: Int
    get() = viewPager.currentItem
    set(value) {
      viewPager.currentItem = value
    }

  init {
    orientation = VERTICAL
    viewPager.id = View.generateViewId()
    viewPager.adapter = adapter
    // With height 0 and weight 1, the pager takes all the height the tab bar leaves.
    addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    // The bar is added after the pager, so it sits below the pages.
    tabBar = if (tabBarLocation == "bottom") BottomTabBar(scope, this).also { addView(it) } else NoOpTabBar()
    viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(position: Int) {
        updateTabBar()
        if (!selectionFromJs) {
          fireSelectionEvent(position)
        }
      }
    })
  }

  fun notifyDataSetChanged() {
    // Refreshing the adapter can move the current page and fire onPageSelected. The flag keeps
    // that from being sent as a user selection.
    selectionFromJs = true
    adapter.notifyDataSetChanged()
    selectionFromJs = false
    // This runs after the flag is reset, because the visible tabs or their positions may have
    // changed.
    updateTabBar()
  }

  fun updateBadges() = tabBar.updateBadges()

  fun setTabBarBackground(drawable: Drawable?) = tabBar.setBackgroundDrawable(drawable)

  fun setSelectedTab(id: String?) {
    val position = adapter.getVisibleTabs().indexOfFirst { scope.remoteObject(it)?.id == id }
    // An unknown id, or the id of a hidden tab, leaves the selection unchanged.
    if (position >= 0) {
      selectionFromJs = true
      // The page changes without the smooth scroll animation.
      viewPager.setCurrentItem(position, false)
      selectionFromJs = false
      updateTabBar()
    }
  }

  /**
   * Null when no visible tab sits at the current position.
   */
  fun getSelectedTab() = adapter.getVisibleTabs().getOrNull(selectedPosition)?.let { scope.remoteObject(it)?.id }

  fun fireSelectionEvent(position: Int) {
    adapter.getVisibleTabs().getOrNull(position)?.let { tab ->
      scope.remoteObject(this)?.notify("selectionChanged", "selection", scope.remoteObject(tab)?.id)
    }
  }

  /**
   * The bar marks the selected tab and shows its selectedImage, the others their image.
   */
  private fun updateTabBar() {
    val visibleTabs = adapter.getVisibleTabs()
    // The current item can point past the visible tabs, for example when none are visible. In that
    // case the bar is left as it is.
    if (viewPager.currentItem < visibleTabs.size) {
      tabBar.setSelectedTabPosition(viewPager.currentItem)
      visibleTabs.forEachIndexed { position, tab ->
        tabBar.setIcon(position, if (position == viewPager.currentItem) tab.selectedIcon ?: tab.icon else tab.icon)
      }
    }
  }

  enum class TabMode { FIXED }

  /**
   * Swiping between pages works only while paging is enabled.
   */
  @SuppressLint("ClickableViewAccessibility")
  private inner class TabViewPager(context: Context) : ViewPager(context) {

    /**
     * While paging is off, the pager neither intercepts nor consumes touches, so they reach the
     * page content.
     */
    override fun onInterceptTouchEvent(event: MotionEvent) = pagingEnabled && super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent) = pagingEnabled && super.onTouchEvent(event)
  }
}
