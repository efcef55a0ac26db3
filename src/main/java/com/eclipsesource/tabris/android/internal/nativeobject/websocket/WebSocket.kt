/*
 * Bridges a JavaScript WebSocket object to an OkHttp web socket. connect builds a request and
 * opens the socket, passing this object in as the listener. OkHttp's callbacks are reposted to the
 * scope handler and reach the remote object as "open", "message", "error" and "close"
 * notifications. The socket reference is shared state: onOpen sets it, and failure or close clears
 * it, under a lock on scope. send and close run on the executor, and before onOpen they act on a
 * null socket and do nothing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import androidx.annotation.VisibleForTesting
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import java.io.EOFException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import okhttp3.WebSocket as OkWebSocket

internal const val CLOSE_CODE_NORMAL_TERMINATION = 1000
private const val CLOSE_CODE_ABNORMAL_TERMINATION = 1006

open class WebSocket(
  private val scope: Scope,
  private val executorService: ExecutorService = Executors.newCachedThreadPool()
) : WebSocketListener() {

  private var socket: OkWebSocket? = null
  internal var binaryType: BinaryType = BinaryType.BLOB
  /**
   * Reports bytes queued but not yet transmitted, or 0 while no socket is held.
   */
  open val bufferedAmount: Long get() = socket?.queueSize() ?: 0L

  /**
   * Looked up on each access; when it is null, the notifications below are skipped through the
   * safe call.
   */
  private val remoteObject: RemoteObject?
    get() = scope.remoteObject(this)

  fun connect(url: String, protocol: Array<String>) {
    // socket is set only in onOpen, so only an already opened socket trips this check.
    check(socket == null) { "The WebSocket is already connected" }
    openSocket(createRequest(url, protocol))
  }

  @VisibleForTesting
  internal open fun openSocket(request: Request) {
    // no read timeout, the connection stays open until closed
    scope.httpClient.okHttpClient
      .newBuilder()
      .readTimeout(0L, TimeUnit.MILLISECONDS)
      .build()
      .newWebSocket(request, this)
  }

  private fun createRequest(url: String, protocol: Array<String>): Request {
    val builder = Request.Builder()
    // joinToString separates entries with ", ", so ["chat", "v2"] becomes "chat, v2".
    builder.url(url).addHeader("Sec-WebSocket-Protocol", protocol.joinToString())
    return builder.build()
  }

  /**
   * Posting with zero delay moves the callback onto the handler thread. Once the bridge has shut
   * down, the callback is dropped. Any throwable is logged instead of escaping the handler.
   */
  private fun notifyLater(notification: () -> Unit) {
    scope.handler.postDelayed({
      try {
        if (!scope.bridge.shutdown) {
          notification()
        }
      } catch (e: Throwable) {
        scope.log.error(e)
      }
    }, 0L)
  }

  override fun onOpen(webSocket: OkWebSocket, response: Response) {
    // Locks on the same monitor as send and close, so they see the new socket.
    synchronized(scope) {
      this.socket = webSocket
    }
    notifyLater {
      remoteObject?.notify(
        "open",
        mapOf(
          "protocol" to response.header("Sec-WebSocket-Protocol", ""),
          "extensions" to response.header("Sec-WebSocket-Extensions", "")
        )
      )
    }
  }

  override fun onFailure(webSocket: OkWebSocket, t: Throwable, response: Response?) {
    // The error is posted before the close below, and the handler runs posts in order, so
    // JavaScript sees "error" first.
    notifyLater {
      // An EOFException gets a fixed message; other failures pass their own message, which may be
      // null.
      val message = if (t is EOFException) "Could not reach server" else t.message
      remoteObject?.notify("error", "data", message)
    }
    synchronized(scope) {
      notifyLater {
        remoteObject?.notify("close", mapOf("code" to CLOSE_CODE_ABNORMAL_TERMINATION, "reason" to null, "wasClean" to false))
      }
      this.socket = null
    }
  }

  override fun onMessage(webSocket: OkWebSocket, text: String) =
    notifyMessage(text)

  /**
   * The array buffer is made on the scope thread, since the JS engine is bound to that thread.
   */
  override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) =
    notifyLater {
      remoteObject?.notify("message", "data", bytes.toByteArray().toV8ArrayBuffer(scope))
    }

  private fun notifyMessage(data: Any) =
    notifyLater {
      remoteObject?.notify("message", "data", data)
    }

  override fun onClosing(webSocket: OkWebSocket, code: Int, reason: String) {
    // Answers the peer's close with 1000, whatever code the peer sent; the close is then reported
    // from onClosed.
    webSocket.close(CLOSE_CODE_NORMAL_TERMINATION, null)
  }

  override fun onClosed(webSocket: OkWebSocket, code: Int, reason: String) =
    notifyLater {
      // Passes the code and reason received in onClosed and marks the close as clean.
      remoteObject?.notify("close", mapOf("code" to code, "reason" to reason, "wasClean" to true))
    }

  open fun send(data: ByteBuffer) =
    executorService.execute {
      synchronized(scope) {
        try {
          // toByteString reads the buffer's bytes from position to limit.
          socket?.send(data.toByteString())
        } catch (e: Exception) {
          scope.log.error("Could not send message with binary data via WebSocket", e)
          // Queues a close as a separate executor task, which can run only after this task
          // releases the lock.
          close(0, null)
        }
      }
    }

  open fun send(data: String) =
    executorService.execute {
      synchronized(scope) {
        try {
          socket?.send(data)
        } catch (e: Exception) {
          scope.log.error("Could not send message with text data via WebSocket", e)
          close(0, null)
        }
      }
    }

  open fun close(code: Int, reason: String?) =
    executorService.execute {
      synchronized(scope) {
        try {
          socket?.close(code, reason)
          // The field is cleared as soon as closing starts; onClosed still reports through its own
          // callback argument.
          socket = null
        } catch (e: Exception) {
          scope.log.error("Could not close WebSocket", e)
          // A failed close is reported as an abnormal 1006 close that was not clean.
          notifyLater {
            remoteObject?.notify("close", mapOf("code" to CLOSE_CODE_ABNORMAL_TERMINATION, "reason" to null, "wasClean" to false))
          }
        }
      }
    }

}
