/*
 * Okio sink that copies each written chunk into the given ByteBuffer, reusing one transfer array
 * while chunk sizes repeat; flush and close do nothing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import java.nio.ByteBuffer
import okio.Buffer
import okio.Sink
import okio.Timeout

internal class ByteBufferSink(private val byteBuffer: ByteBuffer) : Sink {

  private var sink: ByteArray? = null

  override fun write(source: Buffer, byteCount: Long) {
    // reuse the transfer array as long as the chunk size stays the same
    if (sink == null || sink!!.size.toLong() != byteCount) {
      sink = ByteArray(byteCount.toInt())
    }
    sink?.let {
      source.readFully(it)
      // ByteBuffer.put throws BufferOverflowException if fewer than byteCount bytes remain in the
      // target.
      byteBuffer.put(it, 0, byteCount.toInt())
    }
  }

  override fun flush() {}

  override fun close() {}

  override fun timeout(): Timeout {
    return timeout
  }

  override fun toString(): String {
    return "sink(" + byteBuffer + ")"
  }

  private val timeout = Timeout()
}
