/*
 * Binary formats a web socket can deliver, each paired with its lower-case title.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

internal enum class BinaryType(val title: String) {
  BLOB("blob"), ARRAY_BUFFER("arraybuffer")
}
