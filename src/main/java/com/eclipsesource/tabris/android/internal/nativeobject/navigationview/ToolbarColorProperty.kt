/*
 * Provides a write-only toolbarColor property that paints the navigation view's toolbar background
 * as a solid color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.graphics.drawable.ColorDrawable
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

internal object ToolbarColorProperty : V8ArrayProperty<NavigationView>(
    name = "toolbarColor",
    setter = { navigationView, color ->
        val bgColor = color?.toColorInt()
            ?: navigationView.context.getColorFromAttr(android.R.attr.colorPrimary)
        navigationView.toolbar.background = ColorDrawable(bgColor)
    }
)
