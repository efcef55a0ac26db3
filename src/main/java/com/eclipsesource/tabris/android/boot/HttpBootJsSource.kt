/*
 * Fetches boot scripts over HTTP and reports progress as a flow of Resource values. load stores
 * the request's base uri and file list, then tries the files in order. Each attempt emits Loading,
 * then either Success with the response body or, on a non-success status, moves on to the next
 * file. Failure is emitted only once no files remain. The base uri and the iterator are instance
 * fields, reset on each load.
 */
package com.eclipsesource.tabris.android.boot

import android.content.Context
import android.os.Build
import android.security.NetworkSecurityPolicy
import com.eclipsesource.tabris.android.HttpClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request

class HttpBootJsSource constructor(private val context: Context) : BootJsSource<Resource<BootJsResponse>>() {

  private val httpClient = OkHttpClient.Builder()
    .connectTimeout(3, TimeUnit.SECONDS).build()
  private var baseUri: String? = null
  /**
   * Starts empty so that, before any load, loadNextUri finds nothing and returns false.
   */
  private var uriIterator = emptyList<String>().iterator()
  private val noCleartextHttpAllowed =
    "App does not allow CLEARTEXT http traffic. Android 6 and above requires a valid a security policy."

  override fun load(request: BootJsRequest): Flow<Resource<BootJsResponse>> = flow {
    baseUri = request.baseUri
    uriIterator = request.files.iterator()
    // The result is ignored, so an empty file list completes the flow without emitting anything.
    loadNextUri(this)
  }

  // Returns false when there is no further uri left to try
  private suspend fun loadNextUri(flow: FlowCollector<Resource<BootJsResponse>>): Boolean {
    if (uriIterator.hasNext()) {
      // From Android 6 the platform security policy decides whether cleartext http is allowed, so
      // an http (not https) load in an app that forbids it fails before any request is sent.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && baseUri?.startsWith("http:") == true
        && !NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) {
        throw IllegalStateException(noCleartextHttpAllowed)
      }
      loadUrl(flow, uriIterator.next())
      return true
    }
    return false
  }

  private suspend fun loadUrl(flow: FlowCollector<Resource<BootJsResponse>>, url: String) {
    flow.emit(Resource.Loading("Loading $url"))
    val call = httpClient.newCall(
      Request.Builder()
        .url(url)
        .header("User-Agent", HttpClient.getUserAgent(context))
        .build())
    // Blocking call that runs on the collecting coroutine; exceptions it throws reach the
    // collector.
    val response = call.execute()
    if (response.isSuccessful) {
      response.body?.use {
        flow.emit(
          Resource.Success(BootJsResponse(
            requireNotNull(baseUri),
            listOf(BootScript(
              call.request().url.toString(),
              it.string()
            ))
          )))
      }
    } else {
      // Recursing here makes Failure carry the last file's status; e.g. with files a and b both
      // 404, the flow emits Loading a, Loading b, then Failure(404).
      if (!loadNextUri(flow)) {
        flow.emit(Resource.Failure(response.code, response.message))
      }
    }
  }

  override fun supports(request: BootJsRequest): Boolean {
    // The prefix matches both http and https uris.
    return request.baseUri.startsWith("http")
  }
}
