package com.eclipsesource.tabris.android.internal.toolkit.util

/**
 * The current time in milliseconds; open so that tests can replace it.
 */
open class WallClock {

  /**
   * Read anew on every access. No value is cached.
   */
  open val currentTime: Long
    get() = System.currentTimeMillis()
}
