/*
 * Reads color, boolean and resource id values of theme attributes.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.content.res.TypedArray
import android.util.TypedValue

import androidx.annotation.AttrRes

internal fun Context.getColorFromAttr(@AttrRes resId: Int): Int {
  val value = getColorFromAttrOrNull(resId)
  // Throws an IllegalArgumentException naming the attribute's resource entry instead of returning
  // null.
  return value ?: throw IllegalArgumentException("Color of attribute '${resources.getResourceEntryName(resId)}' not found")
}

internal fun Context.getColorFromAttrOrNull(@AttrRes resId: Int): Int? {
  return resolveOrNull(resId) {
    getColor(0, 0)
  }
}

internal fun Context.getBooleanFromAttrOrNull(@AttrRes resId: Int): Boolean? {
  return resolveOrNull(resId) {
    getBoolean(0, false)
  }
}

private inline fun <T> Context.resolveOrNull(@AttrRes resId: Int, action: TypedArray.() -> T): T? {
  val typedValue = TypedValue()
  // The resolved value in typedValue.data is passed as the style to read from, and index 0 is
  // resId, the only attribute requested.
  this.theme.resolveAttribute(resId, typedValue, true)
  this.obtainStyledAttributes(typedValue.data, intArrayOf(resId)) .let {
    // Yields null when the attribute has no value, and the TypedArray is recycled before the value
    // is returned.
    val value = if (it.hasValue(0)) it.action() else null
    it.recycle()
    return value
  }
}

fun Context.getResIdFromAttr(@AttrRes resId: Int): Int {
  val typedValue = TypedValue()
  this.theme.resolveAttribute(resId, typedValue, true)
  // Stays 0 when nothing resolves, since a new TypedValue starts with resourceId 0.
  return typedValue.resourceId
}
