/*
 * Tracks the V8 handles created in the given runtime by registering a reference handler at
 * construction. Disposed handles are dropped from the list, and closeReferences closes whatever is
 * still tracked in one pass.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.ReferenceHandler
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Value

open class ReferenceTracker(v8: V8) {
  private val references: MutableList<V8Value> = ArrayList()
  private var closing = false

  internal val handler = object : ReferenceHandler {
    override fun v8HandleCreated(v8Value: V8Value) {
      references.add(v8Value)
    }

    override fun v8HandleDisposed(v8Value: V8Value) {
      // while closing, references are cleared in bulk afterwards
      if (!closing) {
        remove(v8Value)
      }
    }
  }

  init {
    v8.addReferenceHandler(handler)
  }

  open fun remove(v8Value: V8Value) {
    if (!v8Value.isReleased) {
      // Removal matches by identity, not equality, and values that are already released are left
      // in the list.
      references.removeAll { it === v8Value }
    }
  }

  open fun closeReferences() {
    // The flag makes v8HandleDisposed skip removal while the list is being walked, so disposals
    // fired by close do not change it mid-loop; the finally block resets the flag even if a close
    // throws.
    closing = true
    try {
      references.forEach {
        it.close()
      }
      references.clear()
    } finally {
      closing = false
    }
  }

  fun contains(v8Value: V8Value): Boolean {
    return references.contains(v8Value)
  }

}
