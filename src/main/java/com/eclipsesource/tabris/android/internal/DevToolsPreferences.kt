/*
 * Mutable settings for developer tools: debugger wait, command and connection histories, and hint
 * visibility.
 */
package com.eclipsesource.tabris.android.internal

interface DevToolsPreferences {
  var waitForDebugger: Boolean
  var connectionHistory: List<String>
  var consoleCommandHistory: List<String>
  var showDevToolsVisibilityInstructions: Boolean
}
