/*
 * Builds an image reference from a path, taken either from a JavaScript tuple of path, width,
 * height and optional scale, or from an object with a "src" string. The tuple form is checked
 * strictly and throws when its shape is wrong. The object form returns null when it has no src.
 * Equality adds the path to the base size and scale.
 */
package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

internal class UriImage(val uri: String, width: Int, height: Int, scale: Float) : Image(width, height, scale) {

    override fun equals(other: Any?): Boolean {
        return other === this || other is UriImage && super.equals(other) && other.uri == uri
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + uri.hashCode()
        return result
    }

    companion object {

        private fun validateInput(array: V8Array) {
            // Only three or four elements pass; for example ["a.png", 100] throws here, before any
            // index is read.
            if (array.length() !in 3..4) {
                throw IllegalArgumentException("An image has to be a 3 or 4 element tuple but has ${array.length()} elements.")
            }
            array[0].let {
                if (it !is CharSequence) {
                    throw IllegalArgumentException("The path element is not of type String.")
                }
                // A path made only of whitespace, such as "  ", is rejected as empty.
                if (it.trim().isEmpty()) {
                    throw IllegalArgumentException("The image path is empty.")
                }
            }
        }

        operator fun invoke(image: Any?): UriImage? {
            // Any other type, including null, yields null.
            return when (image) {
                is V8Array -> UriImage(image)
                is V8Object -> UriImage(image)
                else -> null
            }
        }
        operator fun invoke(image: V8Array): UriImage {
            validateInput(image)
            val path = image.getString(0)
            val width = image.getDimen(1)
            val height = image.getDimen(2)
            val scale = image.getScale(3)
            return UriImage(path, width, height, scale)
        }

        operator fun invoke(image: V8Object): UriImage? {
            val path = image.getStringOrNull("src") ?: return null
            return UriImage(path, image.width, image.height, image.scale)
        }

        private fun V8Array.getDimen(index: Int): Int {
            return getIntegerOrNull(index) ?: Image.ORIGINAL_SIZE
        }

        private fun V8Array.getScale(index: Int): Float {
            return getFloatOrNull(index) ?: 1f
        }
    }
}
