/*
 * Bridges the JavaScript ImageBitmap type to native ImageBitmap objects. create reads an optional
 * source rectangle and resize settings from the properties. call sends each load method to the
 * matching ImageBitmap load, passing the onSuccess and onError callbacks taken from the same
 * properties. destroy hands cleanup to the object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap

import android.graphics.Rect
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

internal open class ImageBitmapHandler(private val scope: Scope) : ObjectHandler<ImageBitmap> {

    override val type = "tabris.ImageBitmap"

    override fun create(id: String, properties: V8Object): ImageBitmap {
        // The JS side sends an origin plus a size, while Rect takes right and bottom edges, so
        // sx=10, sy=20, sw=30, sh=40 give Rect(10, 20, 40, 60); without a rect object the value
        // stays null.
        val rect = properties.getObjectOrNull("rect")?.let {
            val sx = it.getInteger("sx")
            val sy = it.getInteger("sy")
            val sw = it.getInteger("sw")
            val sh = it.getInteger("sh")
            Rect(sx, sy, sx + sw, sy + sh)
        }
        val resizeWidth = properties.getIntegerOrNull("resizeWidth")
        val resizeHeight = properties.getIntegerOrNull("resizeHeight")
        // A missing or unmatched quality string makes find yield null, which falls back to LOW.
        val resizeQuality = ImageBitmap.ResizeQuality.find(properties.getStringOrNull("resizeQuality")) ?: ImageBitmap.ResizeQuality.LOW
        return ImageBitmap(scope, rect, resizeWidth, resizeHeight, resizeQuality)
    }

    override fun call(
            imageBitmap: ImageBitmap, method: String, properties: V8Object
    ) {
        val (onSuccess, onError) = scope.bridge.entangle {
            arrayOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
        }
        // Method names not listed here do nothing.
        when (method) {
            "loadEncodedImage" -> imageBitmap.loadEncodedImage(properties.getArrayBuffer("image"), onSuccess, onError)
            "loadCanvas" -> {
                (scope.objectRegistry.registryById.getSafe(properties.getString("image"))?.nativeObject as? TabrisCanvas)?.let {
                    // The image property holds the id of another registered object; if no object
                    // has that id or it is not a canvas, onError receives a message instead.
                    imageBitmap.loadCanvas(it, onSuccess, onError)
                } ?: onError.callAndClose(scope, "Could not find Canvas to create ImageBitmap from")
            }
            "loadImageBitmap" -> {
                (scope.objectRegistry.registryById.getSafe(properties.getString("image"))?.nativeObject as? ImageBitmap)?.let {
                    // Same lookup as loadCanvas, but the source must be another ImageBitmap.
                    imageBitmap.loadImageBitmap(it, onSuccess, onError)
                } ?: onError.callAndClose(scope, "Could not find ImageBitmap to create ImageBitmap from")
            }
            "loadImageData" -> {
                // Raw pixel data arrives as a typed array, with its width and height passed
                // alongside.
                val array = properties["image"] as V8TypedArray
                imageBitmap.loadImageData(array, properties.getInteger("width"), properties.getInteger("height"), onSuccess, onError)
            }
        }
    }

    override fun destroy(imageBitmap: ImageBitmap) {
        imageBitmap.destroy()
    }

}
