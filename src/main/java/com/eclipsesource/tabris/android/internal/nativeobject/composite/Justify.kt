/*
 * Maps justify-content names to Yoga justify modes; find by id serves incoming strings, find by
 * Yoga value serves FlexLayout's getter, and both return null when no entry matches.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaJustify

enum class Justify(private val id: String, val yoga: YogaJustify) {
  FLEX_START("flex-start", YogaJustify.FLEX_START),
  FLEX_END("flex-end", YogaJustify.FLEX_END),
  CENTER("center", YogaJustify.CENTER),
  SPACE_AROUND("space-around", YogaJustify.SPACE_AROUND),
  SPACE_BETWEEN("space-between", YogaJustify.SPACE_BETWEEN),
  SPACE_EVENLY("space-evenly", YogaJustify.SPACE_EVENLY);

  companion object {
    fun find(id: String?) = values().find { it.id == id }
    fun find(yoga: YogaJustify?) = values().find { it.yoga == yoga }
  }
}
