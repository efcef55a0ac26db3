/*
 * Runs an action on the scope's handler after a delay, unless the bridge has shut down; throwables
 * are logged.
 */
@file:JvmName("ScopeKt")

package com.eclipsesource.tabris.android

fun <T : Scope> T.post(delay: Long = 0L, action: T.() -> Unit) {
  handler.postDelayed(object : Runnable {
    override fun run() {
      try {
        if (!bridge.shutdown) {
          action()
        }
      } catch (e: Throwable) {
        log.error(e)
      }
    }
  }, delay)
}
