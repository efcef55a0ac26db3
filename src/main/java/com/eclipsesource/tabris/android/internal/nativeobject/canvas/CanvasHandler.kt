/*
 * Bridges the JavaScript "tabris.Canvas" type to Android views. create picks a flex or a plain
 * composite canvas. call turns the "toBlob" arguments into a format, a quality and a callback for
 * TabrisCanvas.toBlob. destroy releases the canvas bitmap before the base composite teardown runs.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import android.view.ViewGroup

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas.BlobFormat
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object

import kotlin.math.roundToInt

private const val TYPE = "tabris.Canvas"

internal class CanvasHandler(private val scope: ActivityScope) : CompositeHandler<ViewGroup>(scope) {
    override val type: String = TYPE
    override fun create(id: String, properties: V8Object): ViewGroup {
        // This is null when the layout object or its display entry is missing, which selects
        // CompositeCanvas.
        val layout = properties.getObjectOrNull("layout")?.getStringOrNull("display")
        return if (layout == "flex") FlexLayoutCanvas(scope) else CompositeCanvas(scope)
    }

    override fun call(canvas: ViewGroup, method: String, properties: V8Object): Unit? = when (method) {
        "toBlob" -> {
            // A missing or unknown mime type falls back to PNG.
            val format = BlobFormat.find(properties.getStringOrNull("mimeType")) ?: BlobFormat.PNG
            // The quality is scaled by 100 and rounded, so 0.856 gives 86; without it the format's
            // default is used.
            val quality = properties.getFloatOrNull("quality")?.times(100)?.roundToInt() ?: format.quality
            val callback = properties.getUnmanagedFunction(scope, "onSuccess")
            (canvas as TabrisCanvas).toBlob(format, quality, callback)
        }
        else -> null
    }

    override fun destroy(canvas: ViewGroup) = (canvas as TabrisCanvas).destroy()
        .also { super.destroy(canvas) }
}
