/*
 * Sets a TextView's text color from a color array, or from the theme's primary text color when the
 * array is null. In both cases a disabled-state variant is added.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState

object TextColorProperty : V8ArrayProperty<TextView>(
  "textColor", { view, array -> view.setTextColor((array?.toColorInt()
    ?: view.context.getColorFromAttr(android.R.attr.textColorPrimary)).withDisabledState(view.context))
  }
)
