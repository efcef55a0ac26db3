/*
 * Models an image reference coming from JavaScript and picks its concrete kind. An array becomes a
 * UriImage, and an object is dispatched on its "type" to an encoded buffer, a URI or a registered
 * image bitmap. Width and height default to ORIGINAL_SIZE and scale defaults to 1 when they are
 * absent. Subclasses extend equals and hashCode with their own source.
 */
package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

open class Image(val width: Int, val height: Int, val scale: Float) {

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other !is Image -> false
            else -> other.width == width && other.height == height && other.scale == scale
        }
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + scale.hashCode()
        return result
    }

    companion object {

        /**
         * Marks a dimension that was not given; Int.MIN_VALUE cannot be a real pixel size.
         */
        const val ORIGINAL_SIZE: Int = Int.MIN_VALUE

        operator fun invoke(scope: Scope, image: Any?): Image? {
            return when {
                image is V8Array -> UriImage(image)
                image is V8Object -> {
                    // An unknown or missing type yields null rather than an error.
                    when (image.getStringOrNull("type")) {
                        "encodedImage" -> ArrayBufferImage(scope, image)
                        "uri" -> UriImage(image)
                        "imageBitmap" -> ImageBitmapImage(scope, image)
                        else -> null
                    }
                }
                else -> null
            }
        }

        internal val V8Object.width: Int
            get() = getIntegerOrNull("width") ?: ORIGINAL_SIZE

        internal val V8Object.height: Int
            get() = getIntegerOrNull("height") ?: ORIGINAL_SIZE

        internal val V8Object.scale: Float
            get() = getFloatOrNull("scale") ?: 1f
    }
}
