/*
 * Binds the JavaScript titleTextColor property to the navigation view's toolbar title color,
 * converting color tuples to color ints when writing and back to tuples when reading.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.toColorTuple

internal object TitleTextColorProperty : V8ArrayProperty<NavigationView>(
    name = "titleTextColor",
    setter = { navigationView, color -> navigationView.toolbar.setTitleColor(color?.toColorInt()) },
    getter = { navigationView -> navigationView.toolbar.getTitleColor()?.toColorTuple() }
)
