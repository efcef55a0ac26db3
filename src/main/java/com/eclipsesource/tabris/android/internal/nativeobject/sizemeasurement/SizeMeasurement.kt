/*
 * Each config of a JS array gets a fresh TextView, which is set up with the config's font and
 * text, measured once and then read for its size.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.sizemeasurement

import android.view.View.MeasureSpec
import android.widget.TextView
import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.textview.processMarkup
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

/**
 * Measures texts the way a TextView of this runtime lays them out: same font handling and markup,
 * wrapped at maxWidth when one is given. Sizes are in dip.
 */
class SizeMeasurement(private val scope: Scope) {

  /**
   * Gives one width/height map per config, in array order; an empty array gives an empty list.
   */
  fun measureTexts(configs: V8Array) = (0 until configs.length()).map { measureText(configs.getObject(it)) }

  private fun measureText(config: V8Object): Map<String, Float> {
    // A new view for each config, so no font or text carries over from one measurement to the
    // next.
    val view = TextView(scope.context)
    TextUtil.setFont(scope, view, config.getObjectOrNull("font")?.let { Font.fromV8Object(it) })
    val text = config.getString("text")
    view.text = if (config.getBooleanOrNull("markupEnabled") == true) text.processMarkup(scope) else text
    // With maxWidth, AT_MOST lets the text wrap at that width, after it is turned into pixels and
    // truncated to an Int; without it the width is unbounded.
    val widthSpec = config.getDoubleOrNull("maxWidth")
        ?.let { MeasureSpec.makeMeasureSpec(it.toPixel(scope).toInt(), MeasureSpec.AT_MOST) }
        ?: MeasureSpec.UNSPECIFIED
    // The height is never bounded, so it is always the full height of the wrapped text.
    view.measure(widthSpec, MeasureSpec.UNSPECIFIED)
    return mapOf("width" to view.measuredWidth.toDip(scope), "height" to view.measuredHeight.toDip(scope))
  }
}
