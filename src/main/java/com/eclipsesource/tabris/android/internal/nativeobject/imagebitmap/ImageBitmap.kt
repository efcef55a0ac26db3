/*
 * Decodes images into an Android Bitmap kept in `bitmap`, applying an optional crop and resize.
 * The sources are encoded bytes, another ImageBitmap, a canvas or raw RGBA pixels. Encoded bytes
 * use ImageDecoder on API 30 and up, and BitmapFactory or BitmapRegionDecoder below that. Every
 * path except raw pixels goes through `load`, which decodes on `loadDispatcher`, stores the result
 * and then calls onSuccess with its width and height. `getTargetSize` fills in a missing resize
 * dimension from the aspect ratio, and `scaleBitmap` applies the final exact scale.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.ImageDecoder
import android.graphics.Rect
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Size
import androidx.annotation.RequiresApi

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8TypedArray

import java.nio.ByteBuffer

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageBitmap(
  private val scope: Scope,
  val cropRect: Rect? = null,
  val resizeWidth: Int? = null,
  val resizeHeight: Int? = null,
  val resizeQuality: ResizeQuality = ResizeQuality.LOW,
  val loadDispatcher: CoroutineContext = Dispatchers.Default,
) {

  /**
   * Stays null until a load succeeds, and `destroy` sets it back to null.
   */
  var bitmap: Bitmap? = null
    internal set

  fun loadEncodedImage(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    if (SDK_INT >= Build.VERSION_CODES.R) {
      loadBitmap(image, onSuccess, onError)
    } else {
      loadImagePreAndroid30(image, onSuccess, onError)
    }
  }

  @RequiresApi(Build.VERSION_CODES.R)
  private fun loadBitmap(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    val source = ImageDecoder.createSource(image.asByteBuffer())
    load(onSuccess, onError) { decodeWithImageDecoder(source) }
  }

  @RequiresApi(Build.VERSION_CODES.R)
  internal fun decodeWithImageDecoder(source: ImageDecoder.Source): Bitmap {
    val bitmap = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
      decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
      val originalWidth = info.size.width
      val originalHeight = info.size.height
      // A missing resize dimension keeps the aspect of what is shown: the crop, if there is one.
      val target = getTargetSize(cropRect?.width() ?: originalWidth, cropRect?.height() ?: originalHeight)
      // With HIGH quality the decoder does not resize; `scaleBitmap` does it after decoding. For
      // example, take an original of 1000x800, a crop of 200x100 at (100,50) and only resizeWidth
      // 100. The target is 100x50, so both scales are 0.5. The decoder then targets 500x400 and
      // crops Rect(50,25,150,75).
      if (cropRect != null && target != null && resizeQuality != ResizeQuality.HIGH) {
        // Crop is applied after resize, so the crop rect is scaled to the resized image
        val scaleX = target.width / cropRect.width().toFloat()
        val scaleY = target.height / cropRect.height().toFloat()
        decoder.setTargetSize((originalWidth * scaleX).roundToInt(), (originalHeight * scaleY).roundToInt())
        val left = (cropRect.left * scaleX).roundToInt()
        val top = (cropRect.top * scaleY).roundToInt()
        decoder.crop = Rect(left, top, left + target.width, top + target.height)
      } else {
        decoder.crop = cropRect
        if (target != null && resizeQuality != ResizeQuality.HIGH) {
          decoder.setTargetSize(target.width, target.height)
        }
      }
    }
    // After the decoder crops, the bitmap already has the crop's size, so `scaleBitmap` computes
    // the same target as above.
    return if (resizeQuality == ResizeQuality.HIGH) bitmap.scaleBitmap() else bitmap
  }

  private fun loadImagePreAndroid30(image: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    val byteArray = image.toByteArray()
    load(onSuccess, onError) { decodeWithBitmapFactory(byteArray) }
  }

  @Suppress("DEPRECATION")
  internal fun decodeWithBitmapFactory(byteArray: ByteArray): Bitmap {
    // The options only sample down by a power of two, so `scaleBitmap` still scales to the exact
    // target size afterwards.
    val options = createResizeOptions(byteArray)
    val bitmap = when (cropRect) {
      null -> BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
      else -> {
        // The region decoder decodes only the crop rect and is recycled as soon as that single
        // region is decoded.
        val decoder = BitmapRegionDecoder.newInstance(byteArray, 0, byteArray.size, true)
        decoder.decodeRegion(cropRect, options).also { decoder.recycle() }
      }
    }
    return bitmap.scaleBitmap()
  }

  private fun createResizeOptions(byteArray: ByteArray): BitmapFactory.Options {
    val options = BitmapFactory.Options()
    if (resizeQuality < ResizeQuality.HIGH) {
      options.inJustDecodeBounds = true
      // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
      BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size, options)
      options.inJustDecodeBounds = false
      // The region decoder samples only the crop, so the crop's size is the one to sample down.
      cropRect?.let { options.outWidth = it.width(); options.outHeight = it.height() }
      val size = getTargetSize(options.outWidth, options.outHeight)
      if (size != null) {
        updateInSampleSize(options, size.width, size.height)
      }
    }
    return options
  }

  /**
   * Example: with out 1000x800 and a target of 100x80, the halves are 500x400. The loop doubles
   * the size to 2, 4 and then 8, and stops when 500/8=62 falls below 100. Decoding at 8 gives
   * about 125x100.
   */
  private fun updateInSampleSize(options: BitmapFactory.Options, targetWidth: Int, targetHeight: Int) {
    var inSampleSize = 1

    if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
      val halfHeight: Int = options.outHeight / 2
      val halfWidth: Int = options.outWidth / 2

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while (halfHeight / inSampleSize >= targetHeight && halfWidth / inSampleSize >= targetWidth) {
        inSampleSize *= 2
      }
    }
    options.inSampleSize = inSampleSize
  }

  fun loadImageBitmap(image: ImageBitmap, onSuccess: V8Function, onError: V8Function) {
    // The source bitmap is copied so the crop and scale never touch it. A missing source bitmap
    // yields null, which `load` turns into an error.
    load(onSuccess, onError) { image.bitmap.createCopy()?.applyTransformation() }
  }

  fun loadCanvas(canvas: TabrisCanvas, onSuccess: V8Function, onError: V8Function) {
    load(onSuccess, onError) { canvas.bitmap.createCopy()?.applyTransformation() }
  }

  /**
   * Keeps the source's pixel config and mutability.
   */
  private fun Bitmap?.createCopy() = this?.copy(this.config, this.isMutable)

  private fun load(onSuccess: V8Function, onError: V8Function, action: () -> Bitmap?) {
    // If the scope provides no coroutine scope, nothing is launched and neither callback is ever
    // called.
    val coroutineScope = scope.coroutineScope(this)
    if (coroutineScope != null) {
      coroutineScope.launchWithExceptionHandler(scope, onError) {
        // Only the decode runs on `loadDispatcher`. A null result is thrown inside the coroutine
        // that was launched with onError as its exception handler, so `bitmap` is left unchanged.
        val bitmap = withContext(loadDispatcher) { action() } ?: throw IllegalStateException("Could not load ImageBitmap")
        this@ImageBitmap.bitmap = bitmap
        onSuccess.callAsyncAndClose(
          scope,
          mapOf(
            "width" to bitmap.width,
            "height" to bitmap.height
          )
        )
      }
    }
  }

  private fun Bitmap.applyTransformation(): Bitmap {
    var result = this
    // The crop uses the source's pixel coordinates before scaling. Bitmap.createBitmap throws if
    // the rect reaches outside the bitmap.
    cropRect?.let {
      result = Bitmap.createBitmap(
        this,
        cropRect.left,
        cropRect.top,
        cropRect.width(),
        cropRect.height()
      ) ?: this
    }
    return result.scaleBitmap()
  }

  private fun Bitmap.scaleBitmap(): Bitmap {
    val size = getTargetSize(width, height)
    return size?.let {
      // PIXELATED turns off filtering so pixels stay blocky; the other qualities scale with
      // bilinear filtering.
      val filter = resizeQuality != ResizeQuality.PIXELATED
      Bitmap.createScaledBitmap(this, size.width, size.height, filter)
    } ?: this

  }

  /**
   * Returns null when neither dimension is set, meaning no resize. When both are set they are used
   * as given and the aspect ratio is ignored. Example: a 200x100 image with only resizeHeight 50
   * gives 100x50.
   */
  private fun getTargetSize(width: Int, height: Int): Size? {
    var targetWidth = resizeWidth
    val ratioWidth = width / height.toFloat()
    if (targetWidth == null && resizeHeight != null) {
      targetWidth = (resizeHeight * ratioWidth).roundToInt()
    }
    var targetHeight = resizeHeight
    val ratioHeight = height / width.toFloat()
    if (targetHeight == null && resizeWidth != null) {
      targetHeight = (resizeWidth * ratioHeight).roundToInt()
    }
    return if (targetWidth != null && targetHeight != null) Size(targetWidth, targetHeight) else null
  }

  /**
   * Runs synchronously on the caller's thread rather than through `load`, and reports any failure
   * through onError.
   */
  fun loadImageData(image: V8TypedArray, width: Int, height: Int, onSuccess: V8Function, onError: V8Function) {
    try {
      val buffer = image.buffer.asByteBuffer()
      // A 4-byte buffer reused for each pixel. ByteBuffer defaults to big-endian, so the bytes A,
      // R, G, B read back as the color int 0xAARRGGBB.
      val destinationBuffer = ByteBuffer.wrap(byteArrayOf(0, 0, 0, 0))
      val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      // Source pixels are RGBA, the bitmap expects ARGB
      repeat(height) { y ->
        repeat(width) { x ->
          val red = buffer[x * 4 + y * width * 4]
          // Pixel (x, y) starts at byte (y * width + x) * 4. For example, x=2, y=1 and width 3
          // give byte 20.
          val green = buffer[x * 4 + 1 + y * width * 4]
          val blue = buffer[x * 4 + 2 + y * width * 4]
          val alpha = buffer[x * 4 + 3 + y * width * 4]

          destinationBuffer.put(0, alpha)
          destinationBuffer.put(1, red)
          destinationBuffer.put(2, green)
          destinationBuffer.put(3, blue)

          bitmap.setPixel(x, y, destinationBuffer.getInt(0))
        }
      }
      val result = bitmap.applyTransformation()
      this.bitmap = result
      onSuccess.callAsyncAndClose(scope, mapOf("width" to result.width, "height" to result.height))
    } catch (e: Exception) {
      // Any exception, including a buffer shorter than width * height * 4, is passed on as its
      // message.
      onError.callAsyncAndClose(scope, e.message)
    }
  }

  /**
   * Only drops the reference; the Bitmap is not recycled here.
   */
  fun destroy() {
    bitmap = null
  }

  enum class ResizeQuality(private val id: String) {
    PIXELATED("pixelated"), LOW("low"), MEDIUM("medium"), HIGH("high");

    companion object {
      /**
       * Matching on the id is case-sensitive, and an unknown or null id gives null.
       */
      fun find(id: String?): ResizeQuality? {
        return ResizeQuality.values().firstOrNull { it.id == id }
      }
    }
  }
}
