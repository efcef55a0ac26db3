/*
 * Maps the position type names used in layout properties to Yoga position types and back; both
 * find overloads return null when no entry matches.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaPositionType

enum class FlexPositionType(private val id: String, val yoga: YogaPositionType) {
  ABSOLUTE("absolute", YogaPositionType.ABSOLUTE),
  RELATIVE("relative", YogaPositionType.RELATIVE);

  companion object {
    fun find(id: String?) = values().find { it.id == id }
    fun find(yoga: YogaPositionType?) = values().find { it.yoga == yoga }
  }
}
