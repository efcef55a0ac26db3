/*
 * Maps flex-wrap names to Yoga wrap modes and back; either find returns null for a name or mode
 * that has no entry.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import com.facebook.yoga.YogaWrap

enum class FlexWrap(private val id: String, val yoga: YogaWrap) {
  NO_WRAP("nowrap", YogaWrap.NO_WRAP),
  WRAP("wrap", YogaWrap.WRAP),
  WRAP_REVERSE("wrap-reverse", YogaWrap.WRAP_REVERSE);

  companion object {
    fun find(id: String?) = values().find { it.id == id }
    fun find(yoga: YogaWrap?) = values().find { it.yoga == yoga }
  }
}
