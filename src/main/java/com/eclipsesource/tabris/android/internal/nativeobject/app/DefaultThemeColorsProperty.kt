/*
 * Reports the app's current theme colors as a map keyed by color role. Each call to get resolves
 * the Material and platform color attributes against the scope's context, so the values follow
 * whatever theme that context carries. An attribute the theme does not define stays in the map
 * with a null value rather than being dropped.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.graphics.Color
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttrOrNull

internal class DefaultThemeColorsProperty(private val scope: Scope) : AnyProperty<App>(
    "defaultThemeColors"
) {

    /**
     * All twelve keys are always present. Background is read from the platform attribute, while
     * every other role is read from the library's own attributes.
     */
    override fun get(nativeObject: App) = mapOf(
        "primary" to getAttributeColor(R.attr.colorPrimary),
        "primaryVariant" to getAttributeColor(R.attr.colorPrimaryVariant),
        "secondary" to getAttributeColor(R.attr.colorSecondary),
        "secondaryVariant" to getAttributeColor(R.attr.colorSecondaryVariant),
        "background" to getAttributeColor(android.R.attr.colorBackground),
        "surface" to getAttributeColor(R.attr.colorSurface),
        "error" to getAttributeColor(R.attr.colorError),
        "onPrimary" to getAttributeColor(R.attr.colorOnPrimary),
        "onSecondary" to getAttributeColor(R.attr.colorOnSecondary),
        "onBackground" to getAttributeColor(R.attr.colorOnBackground),
        "onSurface" to getAttributeColor(R.attr.colorOnSurface),
        "onError" to getAttributeColor(R.attr.colorOnError)
    )

    // Resolves the theme attribute to [red, green, blue, alpha] or null when not defined
    private fun getAttributeColor(attr: Int) = scope.context.getColorFromAttrOrNull(attr)?.let {
        // Example: opaque red 0xFFFF0000 becomes [255, 0, 0, 255], with alpha last rather than
        // first as in the packed int.
        listOf(Color.red(it), Color.green(it), Color.blue(it), Color.alpha(it))
    }
}
