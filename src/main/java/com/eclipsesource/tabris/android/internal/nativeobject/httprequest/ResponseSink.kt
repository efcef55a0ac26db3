/*
 * Wraps an okio sink, counts the bytes written through it, and posts throttled "downloadProgress"
 * events for the request on the given Handler. total and lengthComputable are fixed from the
 * content length at construction, while loaded accumulates across every write.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.os.Handler
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

internal class ResponseSink(
  delegate: Sink,
  contentLength: Long,
  private val httpRequest: HttpRequest,
  private val handler: Handler,
  private val wallClock: WallClock
) : ForwardingSink(delegate) {

  /**
   * An unknown length reports total 0 together with lengthComputable false.
   */
  private val total: Long = if (contentLength == UNKNOWN_CONTENT_LENGTH) 0 else contentLength
  private val lengthComputable: Boolean = contentLength != UNKNOWN_CONTENT_LENGTH
  private var loaded: Long = 0
  /**
   * The timer starts at construction, so the first event comes only once 500 ms have passed since
   * then, not on the first write.
   */
  private var notifyTime: Long = wallClock.currentTime

  override fun write(source: Buffer, byteCount: Long) {
    super.write(source, byteCount)
    loaded += byteCount
    // progress is reported at most every 500 ms
    wallClock.currentTime
      .let {
        if (it - notifyTime >= 500) {
          notifyTime = it
          notifyProgress()
        }
      }
  }

  private fun notifyProgress() {
    // The Long values are copied into the map now, so the posted event carries the counts from
    // this moment even if later writes change loaded.
    val arguments: Map<String, Any> = mapOf(
      "loaded" to loaded,
      "total" to total,
      "lengthComputable" to lengthComputable
    )
    // Delivered on the Handler's thread, not on the thread doing the reading.
    handler.post { httpRequest.notifyEvent("downloadProgress", arguments) }
  }

}
