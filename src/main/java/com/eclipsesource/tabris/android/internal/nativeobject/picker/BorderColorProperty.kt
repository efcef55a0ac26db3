/*
 * Maps the "borderColor" array onto the picker's border according to its style. UNDERLINE tints
 * the background drawable, while OUTLINE and FILL set a stroke color list that also covers the
 * disabled state. NONE ignores the value, and for the other styles a null value falls back to a
 * theme or style default.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState

class BorderColorProperty(private val scope: ActivityScope) : V8ArrayProperty<PickerLayout>(
    name = "borderColor",
    setter = { layout, value ->
        val color = value?.toColorInt()
        when (layout.style) {
            // mutate keeps the tint from spreading to other views sharing this drawable state;
            // null falls back to the theme's colorAccent.
            PickerLayout.Style.UNDERLINE ->
                layout.background.mutate().setTint(color ?: scope.context.getColorFromAttr(R.attr.colorAccent))
            PickerLayout.Style.OUTLINE, PickerLayout.Style.FILL -> {
                if (color != null) {
                    layout.setBoxStrokeColorStateList(color.withDisabledState(context = layout.context))
                } else {
                    // On null, the default comes from the style's boxStrokeColor (0 if absent) and
                    // gets the same disabled-state handling as a given color.
                    val styles = scope.context.obtainStyledAttributes(layout.style.styleResId, intArrayOf(R.attr.boxStrokeColor))
                    val defaultColor = styles.getColor(0, 0)
                    layout.setBoxStrokeColorStateList(defaultColor.withDisabledState(context = layout.context))
                    styles.recycle()
                }
            }
            // This style draws no border, so there is nothing to color.
            PickerLayout.Style.NONE -> {
            }
        }
    }
) {}
