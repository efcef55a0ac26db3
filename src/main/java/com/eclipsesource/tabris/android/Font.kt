package com.eclipsesource.tabris.android

import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toList
import com.eclipsesource.v8.V8Object

/**
 * A font as JS describes it: families in order of preference, style ("normal", "italic"), weight
 * ("normal", "bold", "thin", …) and size in dip.
 */
class Font {

  var families: List<String> = emptyList()
  var style: String = "normal"
  var weight: String = "normal"
  var size: Int? = null

  companion object Factory {

    /**
     * Missing keys keep the defaults: no families, "normal" style and weight, and a null size.
     */
    fun fromV8Object(o: V8Object) = Font().apply {
      families = o.getArrayOrNull("family")?.toList<String>() ?: emptyList()
      style = o.getStringOrNull("style") ?: style
      weight = o.getStringOrNull("weight") ?: weight
      size = o.getIntegerOrNull("size")
    }
  }
}
