package com.eclipsesource.tabris.android.internal.nativeobject.activityindicator

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.google.android.material.progressindicator.CircularProgressIndicator

/**
 * With no color given, the theme's colorPrimary is used, as for the progress bar.
 */
object TintColorProperty : V8ArrayProperty<CircularProgressIndicator>(
    name = "tintColor",
    setter = { indicator, value -> indicator.setIndicatorColor(value?.toColorInt() ?: indicator.context.getColorFromAttr(android.R.attr.colorPrimary)) })
