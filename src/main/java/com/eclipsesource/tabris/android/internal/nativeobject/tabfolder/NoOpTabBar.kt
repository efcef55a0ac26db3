/*
 * Keeps the four TabBar properties as plain fields and ignores every other call. Setters do
 * nothing, and getters return 0, null or 0f.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.graphics.drawable.Drawable

import com.eclipsesource.tabris.android.internal.nativeobject.tabfolder.TabFolder.TabMode.FIXED

internal class NoOpTabBar : TabBar {
  override var tabTintColor: Int = 0
  override var selectedTabTintColor: Int = 0
  override var selectedTabIndicatorTintColor: Int = 0
  override var tabMode: TabFolder.TabMode = FIXED

  override fun setIcon(position: Int, icon: Drawable?) {}
  override fun setBackgroundDrawable(drawable: Drawable?) {}
  override fun setSelectedTabPosition(position: Int) {}
  /**
   * This returns 0 whatever was set, even when the folder has no tabs.
   */
  override fun getSelectedTabPosition(): Int = 0
  override fun getBackground(): Drawable? = null
  override fun setElevation(elevation: Float) {}
  override fun getElevation(): Float = 0f
  override fun updateBadges() {}
}
