package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

import com.eclipsesource.tabris.android.internal.nativeobject.tab.Tab

/**
 * The pages of a TabFolder: its visible tabs, in the order of its children. Positions count
 * visible tabs only.
 */
class TabFolderAdapter : PagerAdapter() {

  val tabs = mutableListOf<Tab>()

  /**
   * Adding does not notify the pager. The pages change only on a later notifyDataSetChanged.
   */
  operator fun plusAssign(tab: Tab) {
    tabs += tab
  }

  /**
   * The pages and the tab bar are updated at once.
   */
  operator fun minusAssign(tab: Tab) {
    tabs -= tab
    notifyDataSetChanged()
  }

  fun getVisibleTabs() = tabs.filter { it.getVisibility() == View.VISIBLE }

  override fun getCount() = getVisibleTabs().size

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val tab = getVisibleTabs()[position]
    (tab.viewGroup.parent as? ViewGroup)?.removeView(tab.viewGroup)
    container.addView(tab.viewGroup)
    return tab
  }

  override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
    container.removeView((item as Tab).viewGroup)
  }

  override fun isViewFromObject(view: View, item: Any) = view === (item as Tab).viewGroup

  /**
   * POSITION_NONE makes the pager drop the pages of removed or hidden tabs on
   * notifyDataSetChanged.
   */
  override fun getItemPosition(item: Any) = getVisibleTabs().indexOf(item).takeIf { it >= 0 } ?: POSITION_NONE
}
