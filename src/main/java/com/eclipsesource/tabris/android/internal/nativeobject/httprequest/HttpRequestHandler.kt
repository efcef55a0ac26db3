/*
 * Connects a JavaScript "tabris.HttpRequest" object to native HttpRequest instances. create builds
 * one request per id, call dispatches "send" and "abort", and destroy cancels. Sending reads the
 * method and body, url, headers, timeout and response type from the properties in that order, and
 * only then starts the request. Any exception thrown by these steps becomes an "error" state
 * change instead of propagating.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getLongOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.ResponseType.ARRAY_BUFFER
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.ResponseType.STRING
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import java.net.URI

internal class HttpRequestHandler(private val scope: Scope) : ObjectHandler<HttpRequest> {

  override val type = "tabris.HttpRequest"

  override fun create(id: String, properties: V8Object) = HttpRequest(
    scope
  )

  /**
   * Returns null for any other method name, which tells handled methods (returning Unit) apart
   * from unknown ones.
   */
  override fun call(httpRequest: HttpRequest, method: String, properties: V8Object): Unit? {
    return if (method == "send") {
      sendRequest(httpRequest, properties)
    } else if (method == "abort") {
      cancelRequest(httpRequest)
    } else {
      null
    }
  }

  private fun sendRequest(httpRequest: HttpRequest, properties: V8Object) {
    // Every setter runs inside the try, so a missing "method" or "url", a malformed url or a
    // non-string header value each end as "error", and send() is never reached.
    try {
      setMethodAndData(httpRequest, properties)
      setUrl(httpRequest, properties)
      setHeaders(httpRequest, properties)
      setTimeout(httpRequest, properties)
      setResponseType(httpRequest, properties)
      httpRequest.send()
    } catch (e: Exception) {
      httpRequest.notifyStateChange("error")
    }
  }

  private fun setMethodAndData(httpRequest: HttpRequest, properties: V8Object) {
    val method = properties.getString("method")
    val data = properties.getOrNull("data")
    // A typed array sends its whole underlying buffer plus its offset and length. For example, a
    // view over bytes 4 to 11 of a 16-byte buffer passes offset 4 and length 8. A missing body or
    // any other type sets only the method.
    when (data) {
      is String -> httpRequest.setMethodAndData(method, data)
      is V8ArrayBuffer -> httpRequest.setMethodAndData(method, data)
      is V8TypedArray -> httpRequest.setMethodAndData(method, data.buffer, data.getInteger("byteOffset"), data.getInteger("byteLength"))
      else -> httpRequest.setMethod(method)
    }
  }

  private fun setUrl(httpRequest: HttpRequest, properties: V8Object) {
    val url = properties.getString("url")
    // throws on a malformed url so the request reports an error
    URI(url)
    httpRequest.setUrl(url)
  }

  private fun setHeaders(httpRequest: HttpRequest, properties: V8Object) {
    // Skipped when there is no headers object. Each value is cast to String, so a numeric value
    // throws and the request reports an error.
    properties.getObjectOrNull("headers")?.let { headers ->
      headers.keys.forEach { key -> httpRequest.setHeader(key, headers[key] as String) }
    }
  }

  private fun setTimeout(httpRequest: HttpRequest, properties: V8Object) {
    // A missing timeout assigns null rather than leaving the previous value.
    httpRequest.timeout = properties.getLongOrNull("timeout")
  }

  private fun setResponseType(httpRequest: HttpRequest, properties: V8Object) {
    // Any value other than "arraybuffer" selects STRING. If the property is absent, the current
    // response type stays unchanged.
    properties.getStringOrNull("responseType")?.let { value ->
      val responseType = if (value == "arraybuffer") ARRAY_BUFFER else STRING
      httpRequest.responseType = responseType
    }
  }

  private fun cancelRequest(httpRequest: HttpRequest) {
    httpRequest.cancel()
    // Unlike destroy, abort also tells the JavaScript side through a state change.
    httpRequest.notifyStateChange("aborted")
  }

  override fun destroy(httpRequest: HttpRequest) {
    // Cancels without sending any state change.
    httpRequest.cancel()
  }
}
