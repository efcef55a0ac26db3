/*
 * Reports the socket's buffered amount through a getter only, converted with toInt.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.IntProperty

internal object BufferedAmountProperty : IntProperty<WebSocket>("bufferedAmount",
    getter =  { webSocket -> webSocket.bufferedAmount.toInt() }
)
