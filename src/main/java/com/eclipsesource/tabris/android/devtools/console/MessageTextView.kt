/*
 * A monospace text view used for console entry messages. It implements FocusTarget with keepFocus
 * off by default and no registered view.
 */
package com.eclipsesource.tabris.android.devtools.console

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.google.android.material.textview.MaterialTextView

class MessageTextView(context: Context, attrs: AttributeSet? = null) : MaterialTextView(context, attrs), FocusTarget {

    init {
        typeface = Typeface.MONOSPACE
    }

    override var keepFocus = false

    override val registeredObject: View? = null
}
