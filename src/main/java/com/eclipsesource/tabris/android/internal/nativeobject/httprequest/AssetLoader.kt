/*
 * Loads a packaged Android asset on a background executor and reports progress to the HttpRequest
 * as stateChanged events. load hands the path to a runnable, which opens the file and posts
 * headers (200, or 404 for a missing file and 500 for any other error), then posts loading and
 * passes the stream to StreamLoader, whose result goes to notifyStateChangedFinished.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.post
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal open class AssetLoader(
  private val scope: Scope,
  private val httpRequest: HttpRequest,
  private val executor: ExecutorService = Executors.newSingleThreadExecutor(),
  private val wallClock: WallClock = WallClock()
) {
  /**
   * Returns at once; with the default single-thread executor, loads run one at a time in
   * submission order.
   */
  open fun load(path: String) {
    executor.submit(LoadAssetRunnable(path))
  }

  private inner class LoadAssetRunnable(private val path: String) : Runnable {
    override fun run() {
      val inputStream = createInputStream()
      // A null stream means opening failed and the finished event was already sent, so nothing
      // more is reported.
      inputStream?.let {
        notifyStateChange("loading")
        try {
          httpRequest.notifyStateChangedFinished(StreamLoader(httpRequest, scope.handler, clock = wallClock)
            .load(it))
        } catch (ex: Exception) {
          // A read failure reports error after loading and sends no finished event.
          notifyStateChange("error")
        }
      }
    }

    private fun createInputStream(): InputStream? {
      return try {
        openFile(path).also {
          notifyStateChangeHeaders(200, "OK")
        }
      } catch (ex: Exception) {
        notifyStateChangeHeaders(if (ex is FileNotFoundException) 404 else 500, ex.message)
        // A finished event follows the error headers, so the request still completes.
        httpRequest.notifyStateChangedFinished("")
        null
      }
    }

    private fun notifyStateChangeHeaders(code: Int, message: String?) {
      notifyStateChange("headers", mutableMapOf(
        "code" to code,
        "message" to message,
        "headers" to mapOf<String, String>()))
    }

    private fun notifyStateChange(state: String, arguments: MutableMap<String, Any?> = mutableMapOf()) {
      // Writes into the caller's map, so each call passes a fresh one.
      arguments["state"] = state
      scope.post {
        httpRequest.notifyEvent("stateChanged", arguments)
      }
    }
  }

  @Throws(IOException::class)
  internal open fun openFile(path: String): InputStream = scope.context.assets.open(path)
}
