/*
 * Refers to an ImageBitmap native object that JavaScript names by id in the image's "src"
 * property. The companion invoke looks that id up in the scope's object registry. It returns null
 * when no entry is found or when the entry's native object is not an ImageBitmap. Size and scale
 * come from the shared Image extensions, and equality adds the bitmap to them.
 */
package com.eclipsesource.tabris.android.internal.image

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap
import com.eclipsesource.v8.V8Object

internal class ImageBitmapImage(val imageBitmap: ImageBitmap, width: Int, height: Int, scale: Float) : Image(width, height, scale) {

    override fun equals(other: Any?): Boolean {
        return other === this || other is ImageBitmapImage && super.equals(other) && other.imageBitmap == imageBitmap
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + imageBitmap.hashCode()
        return result
    }

    companion object {

        operator fun invoke(scope: Scope, image: V8Object): ImageBitmapImage? {
            val imageBitmap = scope.objectRegistry.registryById.getSafe(image.getStringOrNull("src"))?.nativeObject as? ImageBitmap ?: return null
            return ImageBitmapImage(imageBitmap, image.width, image.height, image.scale)
        }
    }
}
