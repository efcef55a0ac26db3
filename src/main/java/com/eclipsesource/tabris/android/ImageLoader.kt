/*
 * Loads images through Glide into an ImageView, a plain callback or a view-bound callback target.
 * Every load goes through createRequest, which turns the Image subtype into a Glide model, fixes
 * the decoded size to the image's pixel dimensions and applies a DensityTransformation. Relative
 * URIs are resolved either as files inside the app's own directories or through scope.uriBuilder.
 * The Glide request manager is created lazily, bound to the activity when the scope has one, and
 * logs every failed load to the scope console.
 */
package com.eclipsesource.tabris.android

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.RequestBuilder
import com.eclipsesource.tabris.android.internal.image.ArrayBufferImage
import com.eclipsesource.tabris.android.internal.image.DensityTransformation
import com.eclipsesource.tabris.android.internal.image.GlideApp
import com.eclipsesource.tabris.android.internal.image.GlideRequest
import com.eclipsesource.tabris.android.internal.image.GlideRequests
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.image.ImageBitmapImage
import com.eclipsesource.tabris.android.internal.image.TabrisGlideUrl
import com.eclipsesource.tabris.android.internal.image.UriImage
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

class ImageLoader(private val scope: Scope) {

  private val glide: GlideRequests by lazy {
    // Binding to the activity lets Glide pause and clear requests with its lifecycle; other scopes
    // fall back to the context.
    val requests = if (scope is ActivityScope) GlideApp.with(scope.activity) else GlideApp.with(scope.context)
    requests.addDefaultRequestListener(LogErrorListener(scope))
  }

  /**
   * A null image clears the view's drawable without invoking requestCallback.
   */
  fun load(image: Image?, imageView: ImageView, requestCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image)
        .addListener(CallbackRequestListener(requestCallback))
        .into(imageView)
    } else {
      imageView.setImageDrawable(null)
    }
  }

  /**
   * Unlike the ImageView variant, a null image reports null to the callback immediately.
   */
  fun load(image: Image?, targetCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image).into(CallbackTarget(targetCallback))
    } else {
      targetCallback(null)
    }
  }

  fun load(image: Image?, view: View, targetCallback: (Drawable?) -> Unit) {
    if (image != null) {
      createRequest(image).into(CallbackViewTarget(view, targetCallback))
    } else {
      targetCallback(null)
    }
  }

  /**
   * Width and height are converted with toPixel and rounded, so an image converting to 37.5 by
   * 20.2 pixels is requested at 38 by 20.
   */
  private fun createRequest(image: Image): RequestBuilder<Drawable> {
    return createRequestBuilder(image)
      .override(image.width.toPixel(scope).roundToInt(), image.height.toPixel(scope).roundToInt())
      .transform(DensityTransformation(image))
  }

  internal fun createRequestBuilder(image: Image): GlideRequest<Drawable> {
    return when (image) {
      is ImageBitmapImage -> glide.load(image.imageBitmap.bitmap)
      is ArrayBufferImage -> glide.load(image.arrayBuffer.toByteArray())
      is UriImage ->
        run {
          val uri = normalizeUri(image.uri)
          when {
            // The URI host names a drawable resource in the app package; getIdentifier yields 0
            // when no such drawable exists.
            uri.scheme == "android-drawable" -> glide.load(scope.context.resources?.getIdentifier(uri.host, "drawable", scope.context.packageName))
            // Any scheme starting with http, such as https, is loaded via TabrisGlideUrl;
            // remaining schemes like file or content go to Glide as a plain Uri.
            uri.scheme?.startsWith("http") == true -> glide.load(TabrisGlideUrl(scope, uri.toString()))
            else -> glide.load(uri)
          }
        }
      else -> throw IllegalArgumentException("Can not load image $image")
    }
  }

  private fun normalizeUri(url: String): Uri {
    var uri = Uri.parse(url)
    if (!uri.isAbsolute) {
      uri = if (isLocalFile(url)) Uri.parse("file://$url") else scope.uriBuilder.build(url)
    }
    return uri
  }

  private fun isLocalFile(url: String): Boolean {
    // dataDir exists only from API 24, and externalCacheDir can be null when external storage is
    // unavailable, hence the null check below.
    val paths = scope.context.run {
      mutableListOf(filesDir, cacheDir, externalCacheDir, codeCacheDir)
        .apply { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) add(scope.context.dataDir) }
    }
    return paths.any { path -> path != null && url.startsWith(path.absolutePath) }
  }

  /**
   * Cancels any pending load for the view and releases its resources.
   */
  fun clear(view: View) {
    glide.clear(view)
  }

  private class LogErrorListener(private val scope: Scope) : RequestListener<Any> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>, isFirstResource: Boolean): Boolean {
      scope.console.print(Console.LogLevel.WARN, "Image '$model' could not be loaded.")
      // Returning false lets the target's own failure handling still run.
      return false
    }

    override fun onResourceReady(resource: Any, model: Any?, target: Target<Any>, source: DataSource, first: Boolean): Boolean {
      return false
    }
  }

  private class CallbackRequestListener(private val callback: (Drawable?) -> Unit) : RequestListener<Drawable> {

    override fun onResourceReady(drawable: Drawable, model: Any?, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
      callback(drawable)
      // Returning false keeps Glide setting the drawable on the ImageView itself.
      return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
      callback(null)
      return false
    }

  }

  private class CallbackTarget(private val callback: (Drawable?) -> Unit) : CustomTarget<Drawable>() {
    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
      callback(drawable)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
      callback(errorDrawable)
    }

    /**
     * Clearing reports null so the caller drops its reference to the released drawable.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
      callback(null)
    }
  }

  private class CallbackViewTarget(view: View, private val callback: (Drawable?) -> Unit) : CustomViewTarget<View, Drawable>(view) {
    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
      callback(drawable)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
      callback(errorDrawable)
    }

    /**
     * Fires when the request for this view is cleared, for example via clear(view).
     */
    override fun onResourceCleared(placeholder: Drawable?) {
      callback(null)
    }
  }
}
