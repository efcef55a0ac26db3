/*
 * A dropdown text field that sits inside a PickerLayout. It finds that layout as its
 * focus-registered object and tracks the selected position, which is EMPTY_POSITION (-1) while
 * nothing is selected.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.eclipsesource.tabris.android.internal.FocusTarget

open class Picker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatAutoCompleteTextView(context, attrs), FocusTarget {

    companion object {
        const val EMPTY_POSITION: Int = -1
    }

    // Nearest PickerLayout among the ancestors, or null if there is none
    override val registeredObject: PickerLayout?
        get() {
            var ancestor: ViewParent? = parent
            // The walk stops at the first PickerLayout or at a parent that is not a View, such as
            // the view root; the latter case returns null.
            while (ancestor !is PickerLayout && ancestor is View) {
                ancestor = ancestor.parent
            }
            return ancestor as? PickerLayout
        }

    var selectedPosition: Int = EMPTY_POSITION
    override var keepFocus: Boolean = false
}
