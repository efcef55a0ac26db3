/*
 * Passes each log message to every registered listener in registration order; string levels are
 * first mapped onto LogLevel.
 */
package com.eclipsesource.tabris.android.internal.javascript

import java.util.Locale

class Console {

  private val listeners = mutableListOf<(LogLevel, String?) -> Unit>()

  enum class LogLevel {
    OUTPUT,
    INPUT,
    DEBUG,
    LOG,
    INFO,
    WARN,
    ERROR
  }

  fun onLog(action: (LogLevel, String?) -> Unit) {
    listeners += action
  }

  fun print(logLevel: String?, text: String?) {
    // Null becomes WARN and "info" becomes INFO; a name matching no constant, such as "trace",
    // makes valueOf throw.
    print(LogLevel.valueOf(logLevel?.uppercase(Locale.US) ?: LogLevel.WARN.toString()), text)
  }

  fun print(logLevel: LogLevel, text: String?) {
    for (listener in listeners) {
      listener(logLevel, text)
    }
  }
}
