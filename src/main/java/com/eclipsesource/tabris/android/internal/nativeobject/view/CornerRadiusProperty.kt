package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel

/**
 * "cornerRadius" in dip: the view is clipped to a rounded outline, which also shapes its elevation
 * shadow. Null or 0 restores the default outline taken from the background, without clipping.
 */
object CornerRadiusProperty : FloatProperty<View>("cornerRadius", { view, value ->
  val radius = (value ?: 0f).toPixel(view)
  if (radius > 0f) {
    view.outlineProvider = object : ViewOutlineProvider() {
      override fun getOutline(view: View, outline: Outline) {
        // The outline takes the view's size each time it is queried, so the rounding follows later
        // resizes.
        outline.setRoundRect(0, 0, view.width, view.height, radius)
      }
    }
    view.clipToOutline = true
  } else {
    // BACKGROUND is the platform default, so 0 or a negative radius undoes an earlier rounding.
    view.outlineProvider = ViewOutlineProvider.BACKGROUND
    view.clipToOutline = false
  }
})
