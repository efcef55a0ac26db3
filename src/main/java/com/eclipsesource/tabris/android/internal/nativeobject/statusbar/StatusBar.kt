package com.eclipsesource.tabris.android.internal.nativeobject.statusbar

/**
 * The system status bar; systemUiVisibility holds the View.SYSTEM_UI_FLAG_* flags it asks for.
 */
class StatusBar {
  /**
   * 0 asks for no flags, which is the default mode.
   */
  var systemUiVisibility = 0
}
