/*
 * A TextInputLayout that holds a Picker as its edit text and records the Style it was inflated
 * with. Style links an id string to the layout to inflate and to the style resource whose
 * attributes supply the default background and stroke colors.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.content.Context
import android.util.AttributeSet
import com.eclipsesource.tabris.android.R
import com.google.android.material.textfield.TextInputLayout

open class PickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {

    open val picker: Picker by lazy {
        // The inflated layout must supply a Picker as editText; otherwise the first access throws.
        editText as Picker
    }

    /**
     * This is assigned by PickerHandler.create right after inflation, and reading it earlier
     * throws.
     */
    open lateinit var style: Style

    init {
        // Hint animation is off during setup so the first hint and message appear without
        // animating.
        isHintAnimationEnabled = false
        // Re-enable hint animation once the initial state has been applied
        post { isHintAnimationEnabled = true }
    }

    enum class Style(private val id: String, val layoutResId: Int, val styleResId: Int = 0) {
        OUTLINE("outline", R.layout.picker_layout_outline, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu),
        FILL("fill", R.layout.picker_layout_fill, R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu),
        UNDERLINE("underline", R.layout.picker_layout_underline, R.style.Base_Widget_MaterialComponents_TextInputLayout),
        NONE("none", R.layout.picker_layout_none, R.style.Base_Widget_MaterialComponents_TextInputLayout);

        companion object {
            /**
             * The match is exact; a null or unknown id returns null.
             */
            fun find(id: String?): Style? = values().firstOrNull { it.id == id }
        }
    }
}
