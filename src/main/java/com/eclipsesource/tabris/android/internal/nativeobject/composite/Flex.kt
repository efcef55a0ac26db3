/*
 * Extension functions that copy a FlexValue onto a YogaNode. Each one switches on the value's
 * subtype and calls the matching Yoga setter for pixels, percent or auto.
 * FlexLayout.applyLayoutParams calls them in turn when it writes a child's layout params to that
 * child's node.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaNode

internal fun YogaNode.setFlexBasis(flexBasis: FlexValue) {
  when (flexBasis) {
    is FlexPixel -> setFlexBasis(flexBasis.value)
    is FlexPercent -> setFlexBasisPercent(flexBasis.value)
    is FlexAuto -> setFlexBasisAuto()
  }
}

/**
 * Only edges present in the map are touched, and an empty map leaves every margin as it was; for
 * example, {LEFT: FlexPixel(8f)} sets 8 on the left edge alone.
 */
internal fun YogaNode.setMargin(margin: Map<YogaEdge, FlexValue>) {
  margin.forEach { (edge, value) ->
    when (value) {
      is FlexPixel -> setMargin(edge, value.value)
      is FlexPercent -> setMarginPercent(edge, value.value)
      is FlexAuto -> setMarginAuto(edge)
    }
  }
}

/**
 * Yoga has no auto position, so FlexAuto writes NaN, which Yoga treats as an unset edge.
 */
internal fun YogaNode.setPosition(position: Map<YogaEdge, FlexValue>) {
  position.forEach { (edge, value) ->
    when (value) {
      is FlexPixel -> setPosition(edge, value.value)
      is FlexPercent -> setPositionPercent(edge, value.value)
      is FlexAuto -> setPosition(edge, Float.NaN)
    }
  }
}

internal fun YogaNode.setFlexWidth(width: FlexValue) {
  when (width) {
    is FlexPixel -> setWidth(width.value)
    is FlexPercent -> setWidthPercent(width.value)
    is FlexAuto -> setWidthAuto()
  }
}

internal fun YogaNode.setFlexHeight(height: FlexValue) {
  when (height) {
    is FlexPixel -> setHeight(height.value)
    is FlexPercent -> setHeightPercent(height.value)
    is FlexAuto -> setHeightAuto()
  }
}

/**
 * Min and max sizes have no auto setter, so FlexAuto leaves whatever the node already holds; the
 * three functions below do the same.
 */
internal fun YogaNode.setMinWidth(minWidth: FlexValue) {
  when (minWidth) {
    is FlexPixel -> setMinWidth(minWidth.value)
    is FlexPercent -> setMinWidthPercent(minWidth.value)
    is FlexAuto -> Unit
  }
}

internal fun YogaNode.setMinHeight(minHeight: FlexValue) {
  when (minHeight) {
    is FlexPixel -> setMinHeight(minHeight.value)
    is FlexPercent -> setMinHeightPercent(minHeight.value)
    is FlexAuto -> Unit
  }
}

internal fun YogaNode.setMaxWidth(maxWidth: FlexValue) {
  when (maxWidth) {
    is FlexPixel -> setMaxWidth(maxWidth.value)
    is FlexPercent -> setMaxWidthPercent(maxWidth.value)
    is FlexAuto -> Unit
  }
}

internal fun YogaNode.setMaxHeight(maxHeight: FlexValue) {
  when (maxHeight) {
    is FlexPixel -> setMaxHeight(maxHeight.value)
    is FlexPercent -> setMaxHeightPercent(maxHeight.value)
    is FlexAuto -> Unit
  }
}
