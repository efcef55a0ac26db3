/*
 * A PhotoView that starts with CENTER_INSIDE and adjusted bounds, records the last scale set in
 * zoomLevel, clamps the reported scale to its minimum and maximum, and measures with the parent's
 * width and height specs unconstrained.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import android.content.Context
import android.widget.ImageView
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.github.chrisbanes.photoview.PhotoView

open class TabrisImageView(context: Context) : PhotoView(context) {

  /**
   * Holds the value last given by the zoomEnabled property, kept apart from the zoomable state
   * that scaleMode toggles briefly.
   */
  var zoomEnabledProgrammatically: Boolean = false
  var zoomLevel: Float = scale

  init {
    adjustViewBounds = true
    scaleType = ImageView.ScaleType.CENTER_INSIDE
  }

  override fun setScale(scale: Float) {
    super.setScale(scale)
    zoomLevel = scale
  }

  override fun getScale(): Float {
    // keep the reported scale within the configured bounds
    val scaleMax: Float = maximumScale
    val scaleMin: Float = minimumScale
    return Math.max(Math.min(super.getScale(), scaleMax), scaleMin)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(unconstrainWidthSpec(widthMeasureSpec), unconstrainHeightSpec(heightMeasureSpec))
  }

  fun updateScaleDistribution(minScale: Float, maxScale: Float) {
    // Skipped while zoom is off or when the range is empty or inverted, leaving the existing
    // levels in place.
    if (isZoomable && minScale < maxScale) {
      val dist: Float = maxScale - minScale
      // The middle level sits 37.5% up the range: min 1 and max 3 give 2 × 0.375 + 1 = 1.75.
      val mid: Float = dist * 0.375f + minScale
      setScaleLevels(minScale, mid, maxScale)
    }
  }
}
