/*
 * Declares a debugger inspector with a default port of 9090 and builds its implementation by
 * reflection from a V8 runtime; lookup failures reach the caller.
 */
package com.eclipsesource.tabris.android.internal

import com.eclipsesource.v8.V8

interface TabrisInspector {
  val port: Int
    get() = 9090

  fun onDebuggerConnected(action: () -> Unit)
  fun start(port: Int = this.port)
  fun stop()

  companion object Factory {
    fun fromV8Runtime(v8: V8) = Class.forName("com.eclipsesource.tabris.inspector.V8Inspector")
        .getDeclaredConstructor(V8::class.java)
        .newInstance(v8) as TabrisInspector
  }
}
