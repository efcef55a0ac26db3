/*
 * Defines the tab strip contract the tab folder uses: tints, mode, background, elevation,
 * selection by position, icons and badge refresh. The background and elevation methods match
 * android.view.View signatures, so a View subclass meets them without extra code.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabfolder

import android.graphics.drawable.Drawable

internal interface TabBar {
  var tabTintColor: Int
  var selectedTabTintColor: Int
  var selectedTabIndicatorTintColor: Int
  var tabMode: TabFolder.TabMode
  fun getBackground(): Drawable?
  fun setBackgroundDrawable(drawable: Drawable?)
  fun getElevation(): Float
  fun setElevation(elevation: Float)
  fun setSelectedTabPosition(position: Int)
  fun getSelectedTabPosition(): Int
  fun setIcon(position: Int, icon: Drawable?)
  fun updateBadges()
}
