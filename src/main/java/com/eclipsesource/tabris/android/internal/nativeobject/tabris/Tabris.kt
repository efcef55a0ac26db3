package com.eclipsesource.tabris.android.internal.nativeobject.tabris

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.post

/**
 * The native side of the JS global `tabris` of a scope. In a worker's scope it carries the
 * messages between the worker's script and the Worker object of the parent scope.
 */
class Tabris(private val scope: Scope) {

  /**
   * The script that a worker's scope runs instead of the app's main script; null outside workers.
   */
  val workerScript get() = scope.parentWorker?.scriptPath

  /**
   * The message is a Java value (see v8ValueToJavaType), so it can cross to the parent's runtime.
   */
  fun postMessage(message: Any?) {
    // Outside a worker there is no parent scope or worker, and the message is dropped.
    val parentScope = scope.parentScope ?: return
    val worker = scope.parentWorker ?: return
    // The message is delivered through the parent scope's post, not on the calling thread.
    parentScope.post { worker.receive(message) }
  }
}
