/*
 * Keeps the dev tools settings in a private SharedPreferences file. Two string lists and two flags
 * are exposed as properties whose reads and writes go through delegates, each bound to that file
 * and to a "devtools:"-prefixed key.
 */
package com.eclipsesource.tabris.android.devtools

import android.content.Context
import android.content.SharedPreferences
import com.eclipsesource.tabris.android.internal.DevToolsPreferences

@Suppress("PrivatePropertyName")
class Preferences(private val context: Context) : DevToolsPreferences {
  internal val prefs by lazy { context.getSharedPreferences(".tabris-android-devtools-preferences", Context.MODE_PRIVATE) }

  private val scheme = "devtools"

  /**
   * Keys are built from scheme, so it must be initialized above them. The delegates below in turn
   * read these keys when they are constructed.
   */
  internal val prefRecentUrls = "$scheme:connection-history"
  internal val prefConsoleCommandHistory = "$scheme:console-command-history"
  internal val prefWaitForDebugger = "$scheme:wait-for-debugger"
  internal val prefShowDevToolsVisibilityInstructions = "$scheme:show-devtools-visibility-instructions"

  override var connectionHistory: List<String> by StringListPreference(prefs, prefRecentUrls)
  override var consoleCommandHistory: List<String> by StringListPreference(prefs, prefConsoleCommandHistory)
  override var waitForDebugger: Boolean by BooleanPreference(prefs, prefWaitForDebugger)
  override var showDevToolsVisibilityInstructions: Boolean by
    BooleanPreference(prefs, prefShowDevToolsVisibilityInstructions, true)

}
