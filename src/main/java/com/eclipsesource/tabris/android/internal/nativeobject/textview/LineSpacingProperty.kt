/*
 * Uses "lineSpacing" as a line-height multiplier with no extra spacing added; null restores the
 * multiplier 1.0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.FloatProperty

object LineSpacingProperty : FloatProperty<TextView>("lineSpacing",
      { view, value -> view.setLineSpacing(0.0f, value ?: 1.0f) })
