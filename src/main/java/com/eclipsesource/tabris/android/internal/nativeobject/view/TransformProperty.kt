package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel

/**
 * "transform" with the keys an animation uses: translationX/Y/Z in dip, scaleX/Y, and
 * rotation/rotationX/rotationY in radians. Each set replaces the whole transform, so a missing key
 * (or a null transform) resets that part to its identity value.
 */
object TransformProperty : V8ObjectProperty<View>("transform", { view, transform ->
  view.translationX = (transform?.getFloatOrNull("translationX") ?: 0f).toPixel(view)
  view.translationY = (transform?.getFloatOrNull("translationY") ?: 0f).toPixel(view)
  /**
   * Translations are given in dip and converted to pixels with the view's density.
   */
  view.translationZ = (transform?.getFloatOrNull("translationZ") ?: 0f).toPixel(view)
  /**
   * Scale resets to 1, not 0, so a missing key leaves the view at its full size.
   */
  view.scaleX = transform?.getFloatOrNull("scaleX") ?: 1f
  view.scaleY = transform?.getFloatOrNull("scaleY") ?: 1f
  /**
   * JS gives radians and the view takes degrees. For example, 3.14159 becomes about 180.
   */
  view.rotation = Math.toDegrees((transform?.getFloatOrNull("rotation") ?: 0f).toDouble()).toFloat()
  view.rotationX = Math.toDegrees((transform?.getFloatOrNull("rotationX") ?: 0f).toDouble()).toFloat()
  view.rotationY = Math.toDegrees((transform?.getFloatOrNull("rotationY") ?: 0f).toDouble()).toFloat()
})
