/*
 * Binds the tabris.InkCanvas type to InkCanvas objects and adds inputMethod to the inherited
 * properties. It routes the clearStrokes and toBlob calls to the canvas. toBlob picks the blob
 * format from mimeType, falling back to PNG when the mimeType is missing or unknown. It uses the
 * format's own quality when none is given.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

class InkCanvasHandler(private val scope: ActivityScope) : CompositeHandler<InkCanvas>(scope) {

    /**
     * With lazy, super.properties is read on first access rather than while the object is being
     * constructed.
     */
    override val properties: List<Property<*, *>> by lazy { super.properties + listOf(InputMethodProperty) }
    override val type: String = "tabris.InkCanvas"

    override fun create(id: String, properties: V8Object): InkCanvas = InkCanvas(scope)

    /**
     * Method names other than the two handled here yield null.
     */
    override fun call(canvas: InkCanvas, method: String, properties: V8Object) = when (method) {
        "clearStrokes" -> {
            canvas.clearStrokes()
        }
        "toBlob" -> {
            val mimeType = properties.getStringOrNull("mimeType")
            val format = TabrisCanvas.BlobFormat.find(mimeType) ?: TabrisCanvas.BlobFormat.PNG
            // quality arrives as 0..1 and is passed on as a percentage
            val quality = properties.getFloatOrNull("quality")?.times(100)?.roundToInt() ?: format.quality
            // For example, a quality of 0.856 becomes 85.6 and then rounds to 86 here.
            canvas.toBlob(
                format,
                quality,
                properties.getUnmanagedFunction(scope, "onSuccess")
            )
        }
        else -> null
    }

    override fun destroy(canvas: InkCanvas) {
        canvas.destroy()
        // The canvas is destroyed before the inherited cleanup runs.
        super.destroy(canvas)
    }
}
