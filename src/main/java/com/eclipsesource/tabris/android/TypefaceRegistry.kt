/*
 * In-memory map of typefaces by id. Registering an existing id replaces its typeface, and find
 * returns null for unknown ids.
 */
package com.eclipsesource.tabris.android

import android.graphics.Typeface

class TypefaceRegistry {

  private val registry: MutableMap<String, Typeface> = mutableMapOf()

  fun register(id: String, typeface: Typeface) {
    registry[id] = typeface
  }

  fun find(id: String) = registry[id]
}
