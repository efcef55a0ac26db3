/*
 * Reads a whole response stream into memory for an HttpRequest. The bytes pass through a
 * ResponseSink, which posts progress events while reading. The result depends on the response type
 * and content length: a direct ByteBuffer sized to that length, a ByteArray, or a String decoded
 * with the charset and stripped of a BOM.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.os.Handler
import com.eclipsesource.tabris.android.internal.ktx.stripUtfBom
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.ResponseType.ARRAY_BUFFER
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset
import kotlin.text.Charsets

internal class StreamLoader(
  private val httpRequest: HttpRequest,
  private val handler: Handler,
  private val charset: Charset = Charsets.UTF_8,
  private val clock: WallClock = WallClock(),
  private val contentLength: Long = UNKNOWN_CONTENT_LENGTH
) {
  fun load(inputStream: InputStream): Any {
    // a known content length allows reading straight into a direct buffer
    return if (httpRequest.responseType == ARRAY_BUFFER && contentLength in 0..Int.MAX_VALUE) {
      readAsByteBuffer(inputStream)
    } else {
      val bytes = readAsByteArray(inputStream)
      if (httpRequest.responseType == ARRAY_BUFFER) {
        bytes
      } else {
        // Decoded with the given charset, UTF-8 by default, before the BOM is removed.
        String(bytes, charset).stripUtfBom()
      }
    }
  }

  private fun readAsByteBuffer(inputStream: InputStream): ByteBuffer {
    // The buffer is sized exactly to the declared content length.
    val byteBuffer = ByteBuffer.allocateDirect(contentLength.toInt())
    val sink = ResponseSink(ByteBufferSink(byteBuffer), contentLength, httpRequest, handler, clock)
    // Closing the buffered sink through use flushes its remaining bytes through ResponseSink into
    // the byte buffer before it is returned.
    sink.buffer().use { it.writeAll(inputStream.source()) }
    return byteBuffer
  }

  private fun readAsByteArray(inputStream: InputStream): ByteArray {
    val stream = ByteArrayOutputStream()
    val sink = ResponseSink(stream.sink(), contentLength, httpRequest, handler, clock)
    // The buffered sink closes, and so flushes, before the source closes, so the output stream is
    // complete when toByteArray runs.
    inputStream.source().use { source -> sink.buffer().use { buffer -> buffer.writeAll(source) } }
    return stream.toByteArray()
  }
}
