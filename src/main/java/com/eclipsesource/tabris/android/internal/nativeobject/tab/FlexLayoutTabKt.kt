/*
 * Builds a FlexLayoutTab; TabHandler.create uses it for a "flex" layout display.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.ActivityScope

fun flexLayoutTab(scope: ActivityScope): FlexLayoutTab {
  return FlexLayoutTab(scope)
}
