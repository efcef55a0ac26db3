/*
 * Builds FlexLayout.LayoutParams from a JavaScript layoutData object and hands them to the view's
 * FlexLayout parent. Sizes, limits, basis, edge positions and margins are each converted by
 * FlexValue's from with the view's context. Grow, shrink, self alignment, position type and aspect
 * ratio fall back to fixed defaults when absent. The params are stored on the view before the
 * parent's applyLayoutParams is called.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.composite.AlignSelf
import com.eclipsesource.tabris.android.internal.nativeobject.composite.AlignSelf.AUTO
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexLayout
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexLayout.LayoutParams
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexPositionType
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexPositionType.RELATIVE
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexValue.Factory.from
import com.eclipsesource.v8.V8Object
import com.facebook.yoga.YogaEdge.BOTTOM
import com.facebook.yoga.YogaEdge.LEFT
import com.facebook.yoga.YogaEdge.RIGHT
import com.facebook.yoga.YogaEdge.TOP

object FlexLayoutLayoutDataProperty : V8ObjectProperty<View>("layoutData") {
  override fun set(view: View, layoutData: V8Object?) {
    // A null layoutData yields fresh default params and does not keep the earlier ones.
    val layoutParams = if (layoutData == null) {
      LayoutParams()
    } else {
      // getOrNull passes null for a missing key straight to from, so every dimension is built
      // whether or not it was given.
      val width = from(layoutData.getOrNull("width"), view.context)
      val minWidth = from(layoutData.getOrNull("flexMinWidth"), view.context)
      val maxWidth = from(layoutData.getOrNull("flexMaxWidth"), view.context)
      val height = from(layoutData.getOrNull("height"), view.context)
      val minHeight = from(layoutData.getOrNull("flexMinHeight"), view.context)
      val maxHeight = from(layoutData.getOrNull("flexMaxHeight"), view.context)
      val flexBasis = from(layoutData.getOrNull("flexBasis"), view.context)
      // Defaults for missing keys: grow 0, shrink 1, AUTO alignment, RELATIVE position type and a
      // NaN aspect ratio.
      val flexGrow = layoutData.getFloatOrNull("flexGrow") ?: 0f
      val flexShrink = layoutData.getFloatOrNull("flexShrink") ?: 1f
      val alignSelf = AlignSelf.find(layoutData.getStringOrNull("flexAlignSelf")) ?: AUTO
      // Margins are mapped only when a flexMargin object exists and are otherwise an empty map,
      // while the four positions below are always mapped, even with every key absent.
      val flexMargin = layoutData.getObjectOrNull("flexMargin")?.let { margin ->
        mapOf(
          LEFT to from(margin["left"], view.context),
          TOP to from(margin["top"], view.context),
          RIGHT to from(margin["right"], view.context),
          BOTTOM to from(margin["bottom"], view.context)
        )
      } ?: emptyMap()
      val flexPosition = mapOf(
        LEFT to from(layoutData.getOrNull("left"), view.context),
        TOP to from(layoutData.getOrNull("top"), view.context),
        RIGHT to from(layoutData.getOrNull("right"), view.context),
        BOTTOM to from(layoutData.getOrNull("bottom"), view.context)
      )
      val flexPositionType = FlexPositionType.find(layoutData.getStringOrNull("flexPositionType")) ?: RELATIVE
      val flexAspectRatio = layoutData.getFloatOrNull("flexAspectRatio") ?: Float.NaN
      LayoutParams(
        flexGrow = flexGrow,
        flexShrink = flexShrink,
        alignSelf = alignSelf,
        flexBasis = flexBasis,
        aspectRatio = flexAspectRatio,
        positionType = flexPositionType,
        margin = flexMargin,
        position = flexPosition,
        flexWidth = width,
        minWidth = minWidth,
        maxWidth = maxWidth,
        flexHeight = height,
        minHeight = minHeight,
        maxHeight = maxHeight
      )
    }
    // The parent is cast without a check, so the view must already be attached to a FlexLayout
    // when this runs.
    view.layoutParams = layoutParams
    (view.parent as FlexLayout).applyLayoutParams(view)
  }

}
