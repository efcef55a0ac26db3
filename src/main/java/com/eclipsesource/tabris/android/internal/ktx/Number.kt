/*
 * Converts between dip and pixels using display density, and adjusts color alpha for disabled
 * states.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View

import androidx.core.graphics.ColorUtils
import androidx.core.graphics.alpha

import com.eclipsesource.tabris.android.Scope

import okhttp3.internal.toHexString

import kotlin.math.roundToInt

internal fun Number.toPixel(view: View): Float = toPixel(view.context)

internal fun Number.toPixel(scope: Scope): Float = toPixel(scope.context)

/**
 * Multiplies by density, so 10 at density 2.0 gives 20 px, while toDip divides, so 20 gives 10.
 */
internal fun Number.toPixel(context: Context): Float {
  return toFloat() * context.resources.displayMetrics.density
}

internal fun Number.toDip(view: View): Float = toDip(view.context)

internal fun Number.toDip(scope: Scope): Float = toDip(scope.context)

internal fun Number.toDip(context: Context): Float {
  return toFloat() / context.resources.displayMetrics.density
}

internal fun Int.toColorTuple(): List<Int> {
  // Channel order is red, green, blue, alpha.
  return listOf(Color.red(this), Color.green(this), Color.blue(this), Color.alpha(this))
}

internal fun Int.multAlpha(factor: Float): Int {
  // Alpha 255 with factor 0.38 gives 96.9, which is rounded to 97, and the RGB channels are kept.
  val a: Int = (alpha * factor).roundToInt()
  return ColorUtils.setAlphaComponent(this, a)
}

internal fun Int.withDisabledState(context: Context): ColorStateList {
  // The disabled set comes first because the first matching set wins, and the empty set matches
  // any state as the fallback.
  return ColorStateList(
      arrayOf(
          intArrayOf(-android.R.attr.state_enabled),
          intArrayOf()
      ),
      intArrayOf(
          multAlpha(context.getFractionValue(android.R.attr.disabledAlpha)),
          this
      )
  )
}

internal fun Context.getFractionValue(attrId: Int): Float {
  obtainStyledAttributes(intArrayOf(attrId)) .let {
    // Fails when the current theme does not define the attribute.
    require(it.hasValue(0)) { "Can not obtain fraction value for attribute #0x${attrId.toHexString()}" }
    val value = it.getFloat(0,-1f)
    it.recycle()
    return value
  }
}

/**
 * True only if every bit of flag is set, e.g. 0b110 hasFlag 0b010 is true but 0b100 hasFlag 0b110
 * is false.
 */
internal infix fun Int.hasFlag(flag: Int) = this and flag == flag
