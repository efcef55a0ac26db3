/*
 * OkHttp callback that turns a response or failure into stateChanged events for its HttpRequest.
 * onResponse posts headers and then loading, reads the body (unzipping gzip) through StreamLoader
 * using the response charset or UTF-8, and passes the result to notifyStateChangedFinished. If
 * reading fails, error is posted and the finished event carries null. Failures map timeouts to
 * timeout and other errors to error, and are ignored for canceled calls.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.post
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLHandshakeException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class HttpRequestCallback(private val scope: Scope,
                                   private val httpRequest: HttpRequest,
                                   private val wallClock: WallClock = WallClock()) : Callback {

  override fun onResponse(call: Call, response: Response) {
    notifyStateChanged("headers", createHeadersParams(response))
    notifyStateChanged("loading")
    httpRequest.notifyStateChangedFinished(getResponseValue(response))
  }

  private fun createHeadersParams(response: Response): MutableMap<String, Any?> = mutableMapOf(
    "code" to response.code,
    "message" to response.message,
    "headers" to response.headers.toMultimap().mapValues { it.value.joinToString() })

  private fun getResponseValue(response: Response): Any? {
    var result: Any? = null
    try {
      result = getInputStream(response)?.let {
        // With no charset in the content type, UTF-8 is used.
        StreamLoader(httpRequest, scope.handler, response.body?.contentType()?.charset() ?: Charsets.UTF_8,
          wallClock,
          getContentLength(response))
          .load(it)
      }
    } catch (ex: Throwable) {
      notifyStateChanged("error")
    } finally {
      // Closes the response whether reading succeeded or not.
      response.close()
    }
    return result
  }

  private fun getInputStream(response: Response): InputStream? {
    return response.body?.byteStream()?.let {
      // Only an exact Content-Encoding value of gzip triggers unzipping.
      if (isGZipEncoded(response)) wrapInGZipStream(it) else it
    }
  }

  private fun wrapInGZipStream(inputStream: InputStream): InputStream {
    return try {
      // The constructor reads the gzip header; if that fails, the raw stream is used instead.
      GZIPInputStream(inputStream)
    } catch (e: IOException) {
      inputStream
    }
  }

  private fun getContentLength(response: Response): Long {
    // For a gzip body read as an array buffer, the declared length counts compressed bytes, so
    // UNKNOWN_CONTENT_LENGTH is passed instead.
    return if (isBinaryGZipEncoded(response)) UNKNOWN_CONTENT_LENGTH else response.body?.contentLength() ?: UNKNOWN_CONTENT_LENGTH
  }

  private fun isBinaryGZipEncoded(response: Response) = isGZipEncoded(response) && httpRequest.responseType == ResponseType.ARRAY_BUFFER

  private fun isGZipEncoded(response: Response) = "gzip" == response.header("Content-Encoding")

  /**
   * A call that was canceled (abort, destroy) has already told JS or has no one to tell.
   */
  override fun onFailure(call: Call, e: IOException) {
    if (call.isCanceled()) return
    when (e) {
      is SocketTimeoutException -> notifyStateChanged("timeout")
      is SSLHandshakeException -> {
        scope.log.warn("Could not establish SSL connection", e)
        notifyStateChanged("error")
      }
      else -> notifyStateChanged("error")
    }
  }

  /**
   * Fills the state into the given map, which defaults to a fresh one per call.
   */
  private fun notifyStateChanged(state: String, params: MutableMap<String, Any?> = mutableMapOf()) {
    params["state"] = state
    scope.post { httpRequest.notifyEvent("stateChanged", params) }
  }
}
