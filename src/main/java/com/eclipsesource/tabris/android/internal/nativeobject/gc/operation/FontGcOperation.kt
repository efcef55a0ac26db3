/*
 * Applies a font given by a tuple of families, style, weight and size to the GC's shared paint,
 * resolving the typeface through the scope's typeface registry.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil

import kotlin.math.roundToInt

class FontGcOperation(private val scope: Scope) : AbstractGcOperation("font", charArrayOf('?', 'S', 'S', 'S', 'D')) {

    override fun execute(gc: GC, properties: PrimitiveList) {
        val font = properties.getFont()
        gc.paint.run {
            typeface = TextUtil.getTypeface(font, scope.typefaceRegistry)
            val fontSize = font.size
            if (fontSize != null) {
                textSize = fontSize.toFloat()
            }
        }
    }

    private fun PrimitiveList.getFont(): Font {
        return Font().apply {
            // Families are split on commas without trimming, so "serif, sans" yields "serif" and "
            // sans".
            families = getAsString(1).split(",")
            style = getAsString(2)
            weight = getAsString(3)
            // Size is rounded to an integer, e.g. 12.5 becomes 13.
            size = getAsDouble(4).roundToInt()
        }
    }

}
