/*
 * Reports a read-only toolbarHeight for a navigation view, derived from the theme's action bar
 * size.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.view.View
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil

internal object ToolbarHeightProperty : AnyProperty<NavigationView>(
    "toolbarHeight"
) {

    override fun get(navigationView: NavigationView): Any {
        // A toolbar that is not VISIBLE, whether invisible or gone, reports 0. Otherwise the
        // themed actionBarSize dimension, which Resources returns in pixels, is converted to dip.
        return if (navigationView.toolbar.visibility == View.VISIBLE) {
            val context = navigationView.context
            val attrId = ThemeUtil.getAttrResId(context, android.R.attr.actionBarSize)
            context.resources.getDimension(attrId).toDip(navigationView)
        } else 0f
    }
}
