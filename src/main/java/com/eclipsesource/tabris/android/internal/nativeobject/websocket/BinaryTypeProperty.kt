/*
 * The binary type is chosen by matching the title exactly. An unknown string leaves the current
 * type unchanged, and reads return the title.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.StringProperty

internal object BinaryTypeProperty : StringProperty<WebSocket>("binaryType",
    { webSocket, value ->
      BinaryType.values().firstOrNull { it.title == value }?.let { webSocket.binaryType = it }
    },
    { webSocket -> webSocket.binaryType.title }
)
