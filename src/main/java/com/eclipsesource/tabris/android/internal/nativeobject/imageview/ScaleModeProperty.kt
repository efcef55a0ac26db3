/*
 * Translates the string "scaleMode" property to an ImageView scale type and back, so each of the
 * five known mode strings reads back unchanged after being set.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import android.widget.ImageView
import com.eclipsesource.tabris.android.StringProperty

internal object ScaleModeProperty : StringProperty<TabrisImageView>("scaleMode") {

  private const val SCALE_MODE_AUTO = "auto" // default
  private const val SCALE_MODE_FILL = "fill"
  private const val SCALE_MODE_FIT = "fit"
  private const val SCALE_MODE_STRETCH = "stretch"
  private const val SCALE_MODE_NONE = "none"


  override fun set(imageView: TabrisImageView, value: String?) {
    // the scale type can only be applied while zooming is enabled
    val wasZoomable = imageView.isZoomable()
    if (!wasZoomable) {
      imageView.setZoomable(true)
    }
    // Null and unknown strings fall back to CENTER_INSIDE, so a later get reports "auto" for them.
    imageView.scaleType = when (value) {
      SCALE_MODE_FILL -> ImageView.ScaleType.CENTER_CROP
      SCALE_MODE_FIT -> ImageView.ScaleType.FIT_CENTER
      SCALE_MODE_STRETCH -> ImageView.ScaleType.FIT_XY
      SCALE_MODE_NONE -> ImageView.ScaleType.CENTER
      SCALE_MODE_AUTO -> ImageView.ScaleType.CENTER_INSIDE
      else -> ImageView.ScaleType.CENTER_INSIDE
    }
    // Restores the earlier zoom state, so a view that was not zoomable stays that way and only its
    // scale type changes.
    if (!wasZoomable) {
      imageView.setZoomable(false)
    }
  }

  override fun get(imageView: TabrisImageView): Any? {
    // Any scale type outside the five mapped here reads back as null.
    return when (imageView.scaleType) {
      ImageView.ScaleType.FIT_XY -> SCALE_MODE_STRETCH
      ImageView.ScaleType.FIT_CENTER -> SCALE_MODE_FIT
      ImageView.ScaleType.CENTER_CROP -> SCALE_MODE_FILL
      ImageView.ScaleType.CENTER -> SCALE_MODE_NONE
      ImageView.ScaleType.CENTER_INSIDE -> SCALE_MODE_AUTO
      else -> null
    }
  }

}
