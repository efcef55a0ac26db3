package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.Context
import android.util.AttributeSet
import com.eclipsesource.tabris.android.R
import com.google.android.material.textfield.TextInputLayout

/**
 * The native object of a text input: a Material text field whose edit text is a TextInput.
 */
class InputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {

  /**
   * Read lazily, because editText exists only once the inflated layout has added its children.
   */
  val textInput: TextInput by lazy {
    // Each layout resource holds a TextInput as its edit text.
    editText as TextInput
  }

  /**
   * Assigned by TextInputHandler.create right after inflation.
   */
  lateinit var style: Style

  /**
   * layoutResId picks the inflated layout; styleResId is read for the default colors when a
   * property is cleared.
   */
  enum class Style(private val id: String, val layoutResId: Int, val styleResId: Int) {
    OUTLINE("outline", R.layout.text_input_layout_outline, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense),
    FILL("fill", R.layout.text_input_layout_fill, R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense),
    /**
     * UNDERLINE and NONE share the base style for their default colors.
     */
    UNDERLINE("underline", R.layout.text_input_layout_underline, R.style.Base_Widget_MaterialComponents_TextInputLayout),
    NONE("none", R.layout.text_input_layout_none, R.style.Base_Widget_MaterialComponents_TextInputLayout);

    companion object {
      /**
       * Null or an unknown id gives null.
       */
      fun find(id: String?): Style? = values().firstOrNull { it.id == id }
    }
  }
}
