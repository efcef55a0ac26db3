/*
 * A Glide data fetcher that downloads an image through the scope's OkHttp client, adding the
 * headers carried by the URL. loadData enqueues the call asynchronously. OkHttp then calls
 * onResponse or onFailure, which hand either a stream or an error to Glide's callback. Glide calls
 * cleanup after it has consumed the data, and cancel aborts a request that is still in flight.
 */
package com.eclipsesource.tabris.android.internal.image

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.util.ContentLengthInputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

internal class OkHttpStreamFetcher(private val url: TabrisGlideUrl) : DataFetcher<InputStream>, Callback {

    private var stream: InputStream? = null
    private var responseBody: ResponseBody? = null
    private var callback: DataFetcher.DataCallback<in InputStream>? = null
    private var call: Call? = null

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        val requestBuilder = Request.Builder().url(url.toStringUrl())
        url.headers.forEach { requestBuilder.addHeader(it.key, it.value) }
        val request = requestBuilder.build()
        // The callback is stored before enqueueing because the response may arrive on another
        // thread before this method returns.
        this.callback = callback

        val call = url.scope.httpClient.okHttpClient.newCall(request)
        call.enqueue(this)
        this.call = call
    }

    override fun onFailure(call: Call, e: IOException) {
        callback?.onLoadFailed(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.body.let {
            when {
                response.isSuccessful && it != null -> {
                    stream = ContentLengthInputStream.obtain(it.byteStream(), it.contentLength())
                    callback?.onDataReady(stream)
                }
                else -> {
                    // A response that is not successful, or that has no body, is reported as an
                    // HttpException carrying the response's message and code.
                    callback?.onLoadFailed(HttpException(response.message, response.code))
                }
            }
            // The body is kept even on failure, so that cleanup can close it.
            responseBody = it
        }
    }

    override fun cleanup() {
        stream?.close()
        responseBody?.close()
        callback = null
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun getDataSource(): DataSource {
        return DataSource.REMOTE
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }
}
