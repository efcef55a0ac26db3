package com.eclipsesource.tabris.android.internal.nativeobject.worker

import android.os.Handler
import android.os.HandlerThread
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.boot.BootJsLoader
import com.eclipsesource.tabris.android.boot.BootJsResponse
import com.eclipsesource.tabris.android.boot.Resource
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.tabris.Tabris
import com.eclipsesource.tabris.android.post
import java.nio.ByteBuffer
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * A JS worker: the native side of the scope it runs in (Scope.parentWorker). The worker's Scope is
 * made and booted on a thread of its own, with the app's boot script; its `tabris` runs
 * [scriptPath] instead of the app's main script. Messages cross between the two runtimes as Java
 * values (v8ValueToJavaType); the worker's console output reaches the parent's console, its
 * errors the parent's Worker as "error" events.
 */
class Worker(private val scope: Scope, val scriptPath: String) {

  /**
   * The native side of the worker's own `tabris`, set on the worker's thread when its JS creates it.
   */
  internal var tabris: Tabris? = null
  /**
   * The thread starts at construction, so start() can post to its looper right away.
   */
  private val thread = HandlerThread("tabris-worker").apply { start() }
  private val handler = Handler(thread.looper)
  private var workerScope: Scope? = null

  fun start() {
    handler.post {
      val console = Console().apply { onLog { level, text -> forward(level, text) } }
      // The child scope runs its JS on this worker's handler. It keeps the parent scope and this
      // Worker as links back.
      val child = Scope(scope.context, scope.baseUri, console, scope.strictSsl, scope.devMode, handler, scope, this)
      workerScope = child
      // A close from inside the worker ends it the same way an outside terminate does.
      child.onClose { terminate() }
      try {
        // runBlocking blocks only the worker's thread. Failure results are skipped, and the first
        // success supplies the scripts.
        val bootScripts = runBlocking {
          BootJsLoader(scope.context).load(scope.baseUri.toString())
              .filterIsInstance<Resource.Success<BootJsResponse>>()
              .first().data.bootScripts
        }
        child.boot(bootScripts)
      } catch (e: Exception) {
        // This catches both a load with no successful response, where first() throws, and a
        // failing boot.
        console.print(Console.LogLevel.ERROR, "Could not start worker $scriptPath: ${e.message}")
      }
    }
  }

  /**
   * Called on the parent's thread.
   */
  fun postMessage(message: Any?) {
    handler.post {
      // A message is dropped when it arrives before the child scope exists, after shutdown, or
      // before the worker's tabris is created.
      workerScope?.takeIf { !it.bridge.shutdown }?.let { child ->
        tabris?.let { child.remoteObject(it) }?.notify("message", "data", message.toV8Value(child))
      }
    }
  }

  /**
   * A message from the worker's script, on the parent's thread.
   */
  internal fun receive(message: Any?) {
    scope.remoteObject(this)?.notify("message", "data", message.toV8Value(scope))
  }

  /**
   * The worker's scope shuts down on its own thread once the script's current work is done, then
   * the thread ends; later messages are dropped.
   */
  fun terminate() {
    handler.post {
      // Shutdown is skipped when the bridge is already down, as when onClose led here. quitSafely
      // still runs messages already due.
      workerScope?.takeIf { !it.bridge.shutdown }?.shutdown()
      thread.quitSafely()
    }
  }

  /**
   * This runs on the parent's scope, so errors become the Worker's "error" events and other levels
   * print to the parent console.
   */
  private fun forward(level: Console.LogLevel, text: String?) = scope.post {
    if (level == Console.LogLevel.ERROR) {
      remoteObject(this@Worker)?.notify("error", "message", text)
    } else {
      console.print(level, text)
    }
  }

  /**
   * Binary data arrives as a ByteBuffer and becomes an ArrayBuffer of the receiving runtime.
   */
  private fun Any?.toV8Value(receiver: Scope) = if (this is ByteBuffer) toV8ArrayBuffer(receiver) else this
}
