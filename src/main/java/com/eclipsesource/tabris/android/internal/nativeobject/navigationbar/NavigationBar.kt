package com.eclipsesource.tabris.android.internal.nativeobject.navigationbar

/**
 * The system navigation bar; systemUiVisibility holds the View.SYSTEM_UI_FLAG_* flags it asks for.
 */
class NavigationBar {
  /**
   * A value of 0 means no flags, which is the "default" display mode.
   */
  var systemUiVisibility = 0
}
