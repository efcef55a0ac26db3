package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.net.Uri
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.post
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8ArrayBuffer
import java.net.URL
import java.nio.ByteBuffer
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import okio.BufferedSink

private const val FILE_ANDROID_ASSET = "file:///android_asset/"

internal open class HttpRequest(private val scope: Scope) {

  open val requestBuilder: Request.Builder = Request.Builder()
  private var call: Call? = null
  private var url: String? = null
  open var responseType: ResponseType = ResponseType.STRING
  var timeout: Long? = null

  /**
   * A null media type gives the body no Content-Type; one can be added with setHeader.
   */
  fun setMethodAndData(method: String, data: String) {
    requestBuilder.method(method, data.toRequestBody(null))
  }

  /**
   * ByteBuffer.wrap sets position to offset and limit to offset plus length, so capacity 10,
   * offset 2, length 4 sends bytes 2 to 5.
   */
  fun setMethodAndData(method: String, arrayBuffer: V8ArrayBuffer, offset: Int = 0, length: Int = arrayBuffer.capacity()) {
    requestBuilder.method(method, V8ArrayBufferRequestBody(length.toLong(), ByteBuffer.wrap(arrayBuffer.toByteArray(), offset, length)))
  }

  /**
   * Request.Builder rejects a body-requiring method such as POST without a body, so those get an
   * empty one and others get none.
   */
  fun setMethod(method: String) {
    requestBuilder.method(method, if (HttpMethod.requiresRequestBody(method))
      ByteArray(0).toRequestBody(null, 0, 0)
    else
      null)
  }

  fun setUrl(url: String) {
    // Absolute urls are kept as given, while relative ones are resolved against the scope's
    // uriBuilder.
    if (Uri.parse(url).isAbsolute) {
      if (!url.startsWith(FILE_ANDROID_ASSET)) {
        // throws MalformedURLException for invalid urls
        URL(url)
      }
      this.url = url
    } else {
      this.url = scope.uriBuilder.build(url).toString()
    }
  }

  fun setHeader(key: String, value: String) {
    requestBuilder.header(key, value)
  }

  fun send() {
    // With no url set, send does nothing.
    url?.apply {
      if (this.startsWith(FILE_ANDROID_ASSET)) {
        createAssetLoader().load(this.removePrefix(FILE_ANDROID_ASSET))
      } else {
        // The tag lets code holding the Request get back this HttpRequest through
        // request.tag(HttpRequest::class.java).
        executeHttpRequest(requestBuilder.url(this).tag(HttpRequest::class.java, this@HttpRequest).build())
      }
    }
  }

  internal open fun createAssetLoader() = AssetLoader(scope, this)

  internal open fun executeHttpRequest(request: Request) {
    // Only network calls are kept here, so cancel has no effect on asset loads.
    call = scope.httpClient.okHttpClient.newCall(request).apply {
      enqueue(HttpRequestCallback(scope, this@HttpRequest))
    }
  }

  open fun notifyStateChangedFinished(response: Any?) {
    scope.post {
      notifyEvent("stateChanged", mapOf(
        "state" to "finished",
        "response" to when (response) {
          is ByteBuffer -> response.toV8ArrayBuffer(scope)
          is ByteArray -> response.toV8ArrayBuffer(scope)
          else -> response
        }
      ))
    }
  }

  /**
   * Unlike notifyStateChangedFinished, this does not post and runs on the caller's thread.
   */
  open fun notifyStateChange(state: String) {
    notifyEvent("stateChanged", mapOf("state" to state))
  }

  open fun notifyEvent(event: String, arguments: Map<String, Any?>) {
    // If the scope has no remote object for this instance, the event is dropped.
    scope.remoteObject(this@HttpRequest)?.notify(event, arguments)
  }

  open fun cancel() = call?.cancel()

  private class V8ArrayBufferRequestBody(private val contentLength: Long, private val byteBuffer: ByteBuffer) : RequestBody() {

    override fun contentType(): MediaType? = null

    override fun contentLength() = contentLength

    // Writes the bytes between the buffer's position and limit.
    override fun writeTo(sink: BufferedSink) {
      sink.write(byteBuffer)
    }

  }
}
