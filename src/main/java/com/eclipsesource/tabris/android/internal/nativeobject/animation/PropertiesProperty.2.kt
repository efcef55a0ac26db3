package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.v8.V8Object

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
