/*
 * On construction it registers itself with the bridge and the V8 runtime. While perceptive is true
 * it records every handle created. The first disposal of a recorded handle closes the remaining
 * ones newest first and unregisters the handler.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.ReferenceHandler
import com.eclipsesource.v8.V8Value

/**
 * Tracks V8 handles created while perceptive and closes all of them once one of them is disposed.
 */
class EntanglementHandler(private val bridge: V8Bridge) : ReferenceHandler {
  private val entries: MutableList<V8Value> = mutableListOf()
  internal var perceptive: Boolean = true
  /**
   * Set before the remaining entries are closed, so the disposal notifications those close() calls
   * raise are ignored instead of re-entering this method.
   */
  private var closing = false

  init {
    bridge.entanglementHandlers.add(this)
    bridge.v8.addReferenceHandler(this)
  }

  override fun v8HandleCreated(value: V8Value) {
    if (perceptive) {
      entries.add(value)
    }
  }

  override fun v8HandleDisposed(value: V8Value) {
    if (!closing) {
      if (entries.any { it === value }) {
        closing = true
        entries.removeAll { it === value }
        for (i in entries.indices.reversed()) {
          entries.removeAt(i).close()
        }
        bridge.entanglementHandlers.remove(this)
        bridge.v8.removeReferenceHandler(this)
      }
    }
  }
}
