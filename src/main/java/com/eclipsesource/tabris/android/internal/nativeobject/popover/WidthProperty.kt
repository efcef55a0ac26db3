/*
 * Maps the popover's "width" property between dip and pixels: setting converts to pixels and
 * rounds to an Int, with null staying null, and reading converts back to dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.popover

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

internal class WidthProperty(scope: Scope) : FloatProperty<Popover>(
    "width",
    { popover, width -> popover.width = width?.toPixel(scope)?.roundToInt() },
    { popover -> popover.width?.toDip(scope) }
)
