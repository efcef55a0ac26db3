/*
 * Handles the "tabris.WebSocket" type. create reads the url and the protocol array from the
 * JavaScript properties, builds a WebSocket and connects it at once. call routes "send" and
 * "close" to the socket, and destroy closes it with code 1000. Outgoing data picks a send overload
 * by its JavaScript type.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import androidx.annotation.VisibleForTesting
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import java.nio.ByteBuffer

class WebSocketHandler(private val scope: Scope) : ObjectHandler<WebSocket> {

  override val type = "tabris.WebSocket"
  override val properties: List<Property<*, *>> = listOf(BinaryTypeProperty, BufferedAmountProperty)

  override fun create(id: String, properties: V8Object): WebSocket {
    val webSocket = WebSocket(scope)
    val url = properties.getString("url")
    // Copies every entry of the protocol array into a Kotlin array.
    val protocols = properties.getArray("protocol").let { it.getStrings(0, it.length()) }
    connect(webSocket, url, protocols)
    return webSocket
  }

  @VisibleForTesting
  internal fun connect(webSocket: WebSocket, url: String, protocols: Array<String>) =
    webSocket.connect(url, protocols)

  override fun call(webSocket: WebSocket, method: String, properties: V8Object): Any? {
    when (method) {
      "send" -> send(webSocket, properties)
      "close" -> close(webSocket, properties)
    }
    // Unknown method names are ignored, and every call returns null.
    return null
  }

  private fun send(webSocket: WebSocket, parameters: V8Object) {
    // A typed array sends only the bytes of its own view; data of any other type is ignored
    // without an error.
    when (val data = parameters["data"]) {
      is V8ArrayBuffer -> webSocket.send(data.asByteBuffer())
      is V8TypedArray -> webSocket.send(ByteBuffer.wrap(data.buffer.toByteArray(), data.getInteger("byteOffset"), data.getInteger("byteLength")))
      is String -> webSocket.send(data)
    }
  }

  private fun close(webSocket: WebSocket, parameters: V8Object) {
    // A missing code falls back to 1000, and a missing reason stays null.
    val code = parameters.getIntegerOrNull("code") ?: CLOSE_CODE_NORMAL_TERMINATION
    webSocket.close(code, parameters.getStringOrNull("reason"))
  }

  override fun destroy(webSocket: WebSocket) =
    webSocket.close(CLOSE_CODE_NORMAL_TERMINATION, null)

}
