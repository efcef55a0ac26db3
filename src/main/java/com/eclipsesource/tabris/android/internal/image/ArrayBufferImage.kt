/*
 * Wraps an encoded image held in a V8ArrayBuffer, together with the size and scale read from the
 * JavaScript image object. The companion invoke takes the buffer from the "src" property and
 * returns null when that property is not an array buffer, which lets Image(scope, image) pass the
 * null on. Equality and hashing add the buffer to the base size and scale.
 */
package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object

internal class ArrayBufferImage(val arrayBuffer: V8ArrayBuffer, width: Int, height: Int, scale: Float) : Image(width, height, scale) {

    override fun equals(other: Any?): Boolean {
        return other === this || other is ArrayBufferImage && super.equals(other) && other.arrayBuffer == arrayBuffer
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + arrayBuffer.hashCode()
        return result
    }

    companion object {

        operator fun invoke(scope: Scope, image: V8Object): ArrayBufferImage? {
            val arrayBuffer = image.getUnmanagedOrNull(scope, "src") as? V8ArrayBuffer ?: return null
            return ArrayBufferImage(arrayBuffer, image.width, image.height, image.scale)
        }
    }
}
