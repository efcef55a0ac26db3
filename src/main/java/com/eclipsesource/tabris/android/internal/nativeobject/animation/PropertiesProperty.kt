/*
 * Turns the "properties" object into Animation setter calls. "opacity" and each float entry of the
 * nested "transform" object each queue one target value. Translations are converted with toPixel
 * and rotations from radians to degrees. Scale and opacity pass through unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Object

class PropertiesProperty(private val scope: Scope) : V8ObjectProperty<Animation>("properties", { animation, properties: V8Object? ->
    properties?.withFloat("opacity") { animation.setAlpha(it) }
    /**
     * A null properties object or a missing transform skips every transform setter.
     */
    properties?.getObjectOrNull("transform")?.let { transform ->
            transform.withFloat("translationX") { animation.setTranslationX(it.toPixel(scope)) }
            transform.withFloat("translationY") { animation.setTranslationY(it.toPixel(scope)) }
            transform.withFloat("translationZ") { animation.setTranslationZ(it.toPixel(scope)) }
            transform.withFloat("scaleX") { animation.setScaleX(it) }
            transform.withFloat("scaleY") { animation.setScaleY(it) }
            transform.withFloat("rotation") { animation.setRotation(it.toDegrees()) }
            transform.withFloat("rotationX") { animation.setRotationX(it.toDegrees()) }
            transform.withFloat("rotationY") { animation.setRotationY(it.toDegrees()) }
    }
})

/**
 * Calls action only when getFloatOrNull finds a value, so absent keys queue nothing.
 */
internal fun V8Object.withFloat(property: String, action: (Float) -> Unit) {
  val number = getFloatOrNull(property)
  if (number != null) {
    action(number)
  }
}

/**
 * Converts radians to degrees; for example, π/2 ≈ 1.5708 gives 90.
 */
internal fun Float.toDegrees(): Float = (this * 180 / Math.PI).toFloat()
