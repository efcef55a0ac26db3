package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Object

/**
 * Opacity is passed through unchanged; translations are converted to pixels through scope;
 * rotations are converted with toDegrees() before they reach the View rotation properties; scale
 * values are used unchanged.
 */
class PropertiesProperty(private val scope: Scope) : V8ObjectProperty<Animation>("properties", { animation, properties: V8Object? ->
    properties?.let { props -> props.withFloat("opacity") { animation.setAlpha(it.toFloat()) } }
    /**
     * Keys missing from the transform object are skipped, so only the values that are given get
     * animated.
     */
    properties?.let { props -> props.getObjectOrNull("transform")?.let { transform ->
            transform?.let { props -> props.withFloat("translationX") { animation.setTranslationX(it.toFloat().toPixel(scope)) } }
            transform?.let { props -> props.withFloat("translationY") { animation.setTranslationY(it.toFloat().toPixel(scope)) } }
            transform?.let { props -> props.withFloat("translationZ") { animation.setTranslationZ(it.toFloat().toPixel(scope)) } }
            transform?.let { props -> props.withFloat("scaleX") { animation.setScaleX(it.toFloat()) } }
            transform?.let { props -> props.withFloat("scaleY") { animation.setScaleY(it.toFloat()) } }
            transform?.let { props -> props.withFloat("rotation") { animation.setRotation(it.toFloat().toDegrees()) } }
            transform?.let { props -> props.withFloat("rotationX") { animation.setRotationX(it.toFloat().toDegrees()) } }
            transform?.let { props -> props.withFloat("rotationY") { animation.setRotationY(it.toFloat().toDegrees()) } }
    } }
})

/**
 * Runs the action only when the property reads as a float; otherwise nothing happens.
 */
internal fun V8Object.withFloat(property: String, action: (Float) -> Unit) {
  val number = getFloatOrNull(property)
  if (number != null) {
    action(number)
  }
}

/**
 * Converts radians to degrees, e.g. 3.14159 becomes about 180.
 */
internal fun Float.toDegrees(): Float = (this * 180 / Math.PI).toFloat()
