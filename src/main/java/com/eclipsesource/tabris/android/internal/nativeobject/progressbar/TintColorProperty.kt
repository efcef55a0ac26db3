/*
 * Converts the color array into a color int for ProgressBar.tintColor. A null value uses the
 * theme's colorPrimary, not the indicator's initial color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object TintColorProperty : V8ArrayProperty<ProgressBar>(
    name = "tintColor",
    setter = { progressBar, value -> progressBar.tintColor = value?.toColorInt() ?: progressBar.context.getColorFromAttr(android.R.attr.colorPrimary) })
