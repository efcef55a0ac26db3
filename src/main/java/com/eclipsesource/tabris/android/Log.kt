/*
 * Forwards to android.util.Log under the tag "tabris" only when enabled is true; otherwise every
 * call does nothing.
 */
package com.eclipsesource.tabris.android

/**
 * The native log of a scope: android.util.Log under one tag, silent unless enabled.
 */
class Log(private val enabled: Boolean) {

  /**
   * A throwable without a message is logged by its toString().
   */
  fun error(t: Throwable) = error(t.message ?: t.toString(), t)

  fun error(message: String, t: Throwable? = null) {
    if (enabled) android.util.Log.e(TAG, message, t)
  }

  fun warn(message: String, t: Throwable? = null) {
    if (enabled) android.util.Log.w(TAG, message, t)
  }

  fun info(message: String) {
    if (enabled) android.util.Log.i(TAG, message)
  }

  fun debug(message: String) {
    if (enabled) android.util.Log.d(TAG, message)
  }

  /**
   * The sub-tag is appended, e.g. "net" logs under "tabris/net".
   */
  fun debug(tag: String, message: String) {
    if (enabled) android.util.Log.d("$TAG/$tag", message)
  }

  private companion object {
    const val TAG = "tabris"
  }
}
