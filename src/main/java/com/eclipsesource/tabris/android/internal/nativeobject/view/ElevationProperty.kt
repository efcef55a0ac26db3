/*
 * Sets a view's elevation from a float converted with toPixel, falling back to 0 for null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel

object ElevationProperty : FloatProperty<View>("elevation", { view, elevation: Float? ->
    view.elevation = elevation?.toPixel(view) ?: 0f
})
