/*
 * Computes the app drawer width in pixels as the smaller screen side minus the theme's action bar
 * height, capped at maxWidthDp.
 */
@file:JvmName("TabrisDrawerLayoutKt")

package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.app.Activity
import android.util.DisplayMetrics
import android.util.TypedValue
import kotlin.math.min
import kotlin.math.roundToInt

fun getOptimalDrawerWidth(activity: Activity, maxWidthDp: Int): Int {
  val displayMetrics = DisplayMetrics()
  activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
  val availableSpace = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
  val typedValue = TypedValue()
  activity.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
  val actionBarSize = TypedValue.complexToDimensionPixelSize(
      typedValue.data, activity.resources.displayMetrics)
  // For example, a 1080 x 1920 px screen at density 3 with a 168 px action bar gives min(912, 960)
  // = 912.
  return min(availableSpace - actionBarSize, (maxWidthDp * displayMetrics.density).roundToInt())
}
