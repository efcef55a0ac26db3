/*
 * A Glide bitmap transformation that marks a decoded bitmap with a density derived from the image
 * scale, so the bitmap is scaled by that density when drawn. Glide caches and compares
 * transformations by the id string and the scale alone, so there is one cache entry per scale.
 */
package com.eclipsesource.tabris.android.internal.image

import android.graphics.Bitmap
import android.util.DisplayMetrics.DENSITY_DEFAULT
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.security.MessageDigest
import kotlin.math.roundToInt

internal class DensityTransformation(val image: Image) : BitmapTransformation() {

    private val id = "com.eclipsesource.tabris.android.internal.image.DensityTransformation"
    private val idBytes = id.toByteArray(CHARSET)

    override fun transform(pool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // only images without an explicit size are scaled by their density
        if (image.width == Image.ORIGINAL_SIZE && image.height == Image.ORIGINAL_SIZE) {
            // DENSITY_DEFAULT is 160, so a scale of 2 gives density 320 and a scale of 1.5 gives
            // 240; the pixels are left untouched and the same bitmap is returned.
            bitmap.setDensity((DENSITY_DEFAULT * image.scale).roundToInt())
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        // The scale is written as four float bytes, so images with different scales get different
        // disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(image.scale).array())
    }

    override fun equals(other: Any?): Boolean {
        return other is DensityTransformation && other.image.scale == this.image.scale && other.id == id
    }

    override fun hashCode(): Int {
        return Util.hashCode(this.id.hashCode(), Util.hashCode(this.image.scale))
    }
}
