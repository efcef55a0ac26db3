package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * The native object of a text input: a Material text field whose edit text is a TextInput.
 */
class InputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs)
