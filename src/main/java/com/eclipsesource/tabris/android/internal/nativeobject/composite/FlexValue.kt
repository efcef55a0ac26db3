/*
 * Parses a flex size: a V8Array [type, number] gives FlexPixel of the number passed through
 * toPixel when type is 0, and otherwise FlexPercent of the raw number, so [1, 50] gives
 * FlexPercent(50). Any other value, null included, gives FlexAuto.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.content.Context
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Array

sealed class FlexValue {
  companion object Factory {
    fun from(value: Any?, context: Context): FlexValue {
      var flexValue: FlexValue = FlexAuto
      if (value is V8Array) {
        val type = value.getFloat(0)
        val rawValue = value.getFloat(1)
        val processedValue = rawValue.toPixel(context)
        flexValue = if (type == 0f) FlexPixel(processedValue) else FlexPercent(rawValue)
      }
      return flexValue
    }
  }
}
