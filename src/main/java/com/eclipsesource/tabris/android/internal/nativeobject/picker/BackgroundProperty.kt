/*
 * Applies the "background" property to a PickerLayout, but only for the OUTLINE and FILL box
 * styles. A value of type "color" sets the box background color, and a null value restores the
 * style's default.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

object BackgroundProperty : V8ObjectProperty<PickerLayout>(
        name = "background",
        setter = { layout, value ->
            if(layout.style !== PickerLayout.Style.UNDERLINE && layout.style !== PickerLayout.Style.NONE) {
                // A non-color type or a missing "color" entry leaves the current box color
                // unchanged, because also returns the non-null value and run is skipped.
                value?.also {
                    if(it.getString("type") == "color") {
                        it.getArrayOrNull("color")?.let { layout.setBoxBackgroundColor(it.toColorInt()) }
                    }
                } ?: run {
                    // On null, the default is the style's boxBackgroundColor, or 0 when the
                    // attribute is absent; recycle releases the TypedArray after reading.
                    val styles = layout.context.obtainStyledAttributes(layout.style.styleResId, intArrayOf(R.attr.boxBackgroundColor))
                    layout.setBoxBackgroundColor(styles.getColor(0, 0))
                    styles.recycle()
                }
            }
        })
