/*
 * Handles the native side of the JavaScript "tabris.GC" object: it creates a GC bound to a
 * registered canvas and routes the init, draw, putImageData and getImageData calls to it. A draw
 * call arrives as five packed typed arrays of op codes, doubles, booleans, strings and ints. These
 * are read into buffer arrays kept as fields and passed, with the op count, to a processor built
 * from a name-keyed map of operations. Pixel reads copy a region of the canvas bitmap into an RGBA
 * byte array for JavaScript, and pixel writes build a bitmap from RGBA data and draw it onto the
 * GC's canvas. The buffers belong to the handler, so every GC it serves reuses them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toV8TypedArray
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.AddColorStopGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ArcGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.BeginPathGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.BezierCurveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ClearRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ClosePathGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.CreateLinearGradientGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.DrawImageGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.EllipseGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillStyleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FillTextGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.FontGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GlobalAlphaGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineCapGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineJoinGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LineWidthGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.MoveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.QuadraticCurveToGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RestoreGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.RotateGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.SaveGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.ScaleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeRectGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeStyleGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.StrokeTextGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TextAlignGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TextBaselineGcOperation
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.TranslateGcOperation
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils

class GcHandler(private val scope: Scope) : ObjectHandler<GC> {

    override val type: String = "tabris.GC"
    /**
     * Starting length of each buffer below; they are handed to getTypedArray on every draw so they
     * can be filled instead of allocated again.
     */
    private val arraySize: Int = 10
    private var opCodes: IntArray = IntArray(arraySize)
    private var doubles: DoubleArray = DoubleArray(arraySize)
    private var booleans: BooleanArray = BooleanArray(arraySize)
    private var strings: Array<String?> = arrayOfNulls(arraySize)
    private var ints: IntArray = IntArray(arraySize)

    /**
     * Built on first use and keyed by each operation's name; if two operations shared a name, the
     * later one in the list would win. Only the font and image operations receive the scope.
     */
    private val gcOperations: Map<String, GcOperation> by lazy {
        listOf(
            BeginPathGcOperation(),
            ClosePathGcOperation(),
            SaveGcOperation(),
            RestoreGcOperation(),
            StrokeGcOperation(),
            StrokeRectGcOperation(),
            FillGcOperation(),
            FillRectGcOperation(),
            CreateLinearGradientGcOperation(),
            AddColorStopGcOperation(),
            FillStyleGcOperation(),
            StrokeStyleGcOperation(),
            GlobalAlphaGcOperation(),
            LineWidthGcOperation(),
            LineCapGcOperation(),
            LineJoinGcOperation(),
            FontGcOperation(scope),
            TextBaselineGcOperation(),
            TextAlignGcOperation(),
            RectGcOperation(),
            QuadraticCurveToGcOperation(),
            BezierCurveToGcOperation(),
            EllipseGcOperation(),
            MoveToGcOperation(),
            LineToGcOperation(),
            DrawImageGcOperation(scope),
            FillTextGcOperation(),
            StrokeTextGcOperation(),
            ArcGcOperation(),
            ClearRectGcOperation(),
            RotateGcOperation(),
            TranslateGcOperation(),
            ScaleGcOperation()
        ).associateBy({ it.name }, { it })
    }
    /**
     * Also lazy, so the operation map is built on the first draw rather than when the handler is
     * constructed.
     */
    private val packedOperationProcessor by lazy {
        PackedOperationProcessor(gcOperations)
    }

    override fun create(id: String, properties: V8Object): GC {
        val parentId = properties.getStringOrNull("parent")
        // The parent must be the id of a registered object whose native object is a TabrisCanvas.
        // A missing parent property, an unknown id or another native type all give null here, and
        // requireNotNull then throws IllegalArgumentException.
        val parent = parentId?.let { scope.objectRegistry.registryById.getSafe(parentId)?.nativeObject as? TabrisCanvas }
        requireNotNull(parent) { "GraphicalContext parent needs to be a Canvas but is $parent" }
        return GC(parent)
    }

    /**
     * Only getImageData hands a value back to JavaScript; every other method returns null,
     * including unknown names, which fall through the when without any effect.
     */
    override fun call(gc: GC, method: String, properties: V8Object): Any? {
        when (method) {
            "init" -> gc.init(properties.getInteger("width"), properties.getInteger("height"))
            "draw" -> processDrawMethod(gc, properties)
            "putImageData" -> putImageData(gc, properties)
            "getImageData" -> return getImageData(gc, properties)
        }
        return null
    }

    private fun getImageData(gc: GC, properties: V8Object): Any? {
        return getScaledPixelFromCanvas(gc,
            properties.getInteger("x"),
            properties.getInteger("y"),
            properties.getInteger("width"),
            properties.getInteger("height"))
    }

    /**
     * Copies the region row by row, four bytes per pixel: a 2×1 region at (5,7) reads pixel (5,7)
     * into bytes 0–3 and pixel (6,7) into bytes 4–7. If the canvas has no bitmap yet, the array
     * stays all zero. Coordinates outside the bitmap make getPixel throw.
     */
    private fun getScaledPixelFromCanvas(gc: GC, x: Int, y: Int, width: Int, height: Int): V8TypedArray {
        val byteArray = ByteArray(width * height * 4)
        val canvasBitmap: Bitmap? = gc.tabrisCanvas.bitmap
        var index = 0
        if (null != canvasBitmap) {
            for (yIndex in y until y + height) {
                for (xIndex in x until x + width) {
                    val pixel: Int = canvasBitmap.getPixel(xIndex, yIndex)

                    // Color ints are ARGB, so the channels are reordered to RGBA. toByte keeps the
                    // low 8 bits, and the clamped uint8 view reads them back as 0–255.
                    byteArray[index++] = Color.red(pixel).toByte()
                    byteArray[index++] = Color.green(pixel).toByte()
                    byteArray[index++] = Color.blue(pixel).toByte()
                    byteArray[index++] = Color.alpha(pixel).toByte()
                }
            }
        }

        return byteArray.toV8TypedArray(scope, V8Value.UNSIGNED_INT_8_CLAMPED_ARRAY)
    }

    private fun putImageData(gc: GC, properties: V8Object) {

        val width = properties.getInteger("width")
        val height = properties.getInteger("height")
        // The data is read in RGBA groups of four, so it needs at least width*height*4 entries.
        val rgbaData: V8TypedArray = properties["data"] as V8TypedArray

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var index = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Arguments evaluate left to right, so alpha is read at index+3 before index
                // moves, and then red, green and blue are read with post-increments. For the first
                // pixel this reads entries 3, 0, 1 and 2 and leaves index at 3.
                bitmap.setPixel(x, y, Color.argb(
                    rgbaData.getInteger(index + 3), // alpha
                    rgbaData.getInteger(index++), // red
                    rgbaData.getInteger(index++), // green
                    rgbaData.getInteger(index++)  // blue
                ))
                // Skips the alpha entry already read, so index lands on the next pixel's red entry
                // (4 for the second pixel).
                index++
            }
        }
        // Drawn with a default Paint at the given position; if the GC has no canvas yet, the built
        // bitmap is not drawn.
        gc.canvas?.drawBitmap(bitmap, properties.getFloat("x"), properties.getFloat("y"), Paint())
    }

    private fun processDrawMethod(gc: GC, properties: V8Object) {
        val packedOperations = properties.getArray("packedOperations")
        // Entries 0 to 4 of packedOperations are the op code, double, boolean, string and int
        // arrays, and the list keeps that order for the processor. The op count comes from the
        // length of array 0 rather than from the buffer, because a reused buffer can be longer
        // than the data it received.
        val flatParameterList: List<Any> = listOf(
            V8ObjectUtils.getTypedArray(packedOperations.getArray(0), V8Value.INTEGER, opCodes) as IntArray,
            V8ObjectUtils.getTypedArray(packedOperations.getArray(1), V8Value.DOUBLE, doubles) as DoubleArray,
            V8ObjectUtils.getTypedArray(packedOperations.getArray(2), V8Value.BOOLEAN, booleans) as BooleanArray,
            V8ObjectUtils.getTypedArray(packedOperations.getArray(3), V8Value.STRING, strings) as Array<*>,
            V8ObjectUtils.getTypedArray(packedOperations.getArray(4), V8Value.INTEGER, ints) as IntArray,
            packedOperations.getArray(0).length())
        packedOperationProcessor.execute(gc, PrimitiveListImpl(flatParameterList))
        // Runs after all operations, so the view is invalidated once per draw call.
        gc.invalidate()
    }
}
