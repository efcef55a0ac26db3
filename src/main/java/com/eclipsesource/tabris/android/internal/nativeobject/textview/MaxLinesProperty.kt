/*
 * Limits the TextView to "maxLines" lines with a trailing ellipsis; null lifts the limit and turns
 * ellipsizing off.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.text.TextUtils
import android.widget.TextView

import com.eclipsesource.tabris.android.IntProperty

object MaxLinesProperty : IntProperty<TextView>("maxLines", { view, value ->
  view.run {
    maxLines = value ?: Int.MAX_VALUE
    ellipsize = value?.let { TextUtils.TruncateAt.END }
  }
})
