package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

/**
 * "padding" {left, top, right, bottom} in dip, set as the view's padding in pixels; a missing edge
 * or a null value gives 0.
 */
object PaddingProperty : V8ObjectProperty<View>("padding") {

  override fun set(view: View, padding: V8Object?) {
    view.setPadding(
        padding.edgeInPixels("left", view),
        padding.edgeInPixels("top", view),
        padding.edgeInPixels("right", view),
        padding.edgeInPixels("bottom", view)
    )
  }

  /**
   * Each edge is converted and rounded on its own. For example, 1.5 dip at density 1.5 is 2.25 px,
   * which becomes 2.
   */
  private fun V8Object?.edgeInPixels(edge: String, view: View) =
      (this?.getFloat(edge) ?: 0f).toPixel(view).roundToInt()
}
