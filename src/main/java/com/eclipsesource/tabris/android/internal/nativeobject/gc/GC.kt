/*
 * Keeps the drawing state for one TabrisCanvas: paint, current path, stroke and fill colors,
 * global alpha, line width and vertical alignment. init must run first, because it creates the
 * paint, path, gradient and state stack that the other members read. save and restore call the
 * canvas's own save and restore and also push or pop a DrawingState on a stack.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.core.graphics.ColorUtils
import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LinearGradient
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvas
import java.util.LinkedList
import java.util.NoSuchElementException
import kotlin.math.roundToInt

class GC(val tabrisCanvas: TabrisCanvas) {
  lateinit var paint: Paint
  lateinit var path: Path
  internal lateinit var inkGCManager: InkGCManager
  private lateinit var drawingStates: LinkedList<DrawingState>
  internal lateinit var linearGradient: LinearGradient
    private set
  var strokeColor = Color.BLACK
  var fillColor = Color.BLACK
  var globalAlpha = 1f
  var lineWidth = 1f
  var verticalAlignment: String? = null

  fun init(width: Int, height: Int) {
    val isInk = tabrisCanvas is InkCanvas
    // Ink canvases get a dithering paint and all other canvases get an anti-aliased one.
    paint = Paint(if (isInk) Paint.DITHER_FLAG else Paint.ANTI_ALIAS_FLAG)
    paint.textSize = 12f

    drawingStates = LinkedList()
    linearGradient = LinearGradient()
    createNewPath()
    tabrisCanvas.initCanvas(width, height)

    if (isInk) {
      // Only ink canvases set inkGCManager, so reading it on any other canvas throws, as for any
      // unset lateinit.
      inkGCManager = InkGCManager(this).apply { init() }
    }
  }

  fun drawCurrentPath() {
    canvas?.drawPath(path, paint)
    // A gradient shader lasts for one drawn path only: it is cleared and a new empty
    // LinearGradient replaces the used one.
    if (paint.shader != null) {
      paint.shader = null
      linearGradient = LinearGradient()
    }
  }

  fun invalidate() {
    tabrisCanvas.invalidate()
  }

  fun createNewPath() {
    path = Path()
  }

  val canvas: Canvas?
    get() = tabrisCanvas.canvas

  val strokeColorWithGlobalAlpha: Int get() {
    // Scales the stroke color's own alpha, e.g. alpha 200 with globalAlpha 0.5 gives 100.
    return ColorUtils.setAlphaComponent(strokeColor, (Color.alpha(strokeColor) * globalAlpha).roundToInt())
  }

  val fillColorWithGlobalAlpha: Int get() {
    return fillColor.multAlpha(globalAlpha)
  }

  fun save() {
    canvas?.save()
    DrawingState().apply {
      paint = this@GC.paint
      fillColor = this@GC.fillColor
      strokeColor = this@GC.strokeColor
      lineWidth = this@GC.lineWidth
      globalAlpha = this@GC.globalAlpha
      verticalAlignment = this@GC.verticalAlignment
    }.also { drawingStates.addLast(it) }
    // The saved paint stays in the snapshot and drawing goes on with a copy, so later changes
    // leave the saved paint as it was.
    paint = Paint(paint)
  }

  fun restore() {
    canvas?.restore()
    try {
      // On an empty stack removeLast throws, and that is rethrown as IllegalStateException after
      // the canvas restore has already run.
      drawingStates.removeLast()?.let { drawingState ->
        paint = drawingState.paint
        fillColor = drawingState.fillColor
        strokeColor = drawingState.strokeColor
        globalAlpha = drawingState.globalAlpha
        lineWidth = drawingState.lineWidth
        verticalAlignment = drawingState.verticalAlignment
      }
    } catch (nsee: NoSuchElementException) {
      throw IllegalStateException("Can not restore canvas state. There are no stored states in the GraphicalContext", nsee)
    }
  }

  private class DrawingState {
    lateinit var paint: Paint
    var fillColor = 0
    var strokeColor = 0
    var globalAlpha = 0f
    var lineWidth = 0f
    var verticalAlignment: String? = null
  }
}
