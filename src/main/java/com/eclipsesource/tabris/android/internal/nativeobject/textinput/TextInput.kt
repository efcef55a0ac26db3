/*
 * A Material text field that turns string-identified options into Android input-type bits and IME
 * options, and reports user selection changes as "select" events to the remote object of its
 * enclosing TextInputLayout. The capitalization, correction and keyboard setters rebuild the whole
 * inputType through applyInputTypes. The type setter goes through applyTypeConfiguration, which
 * also switches single-line mode, password masking or the clear-text icon. Changes made from code
 * run inside withProgrammaticChange, so the selection moves they cause raise no event. The enter
 * key action is stored by setEnterKeyAction and reapplied each time an input connection is
 * created.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.eclipsesource.tabris.android.internal.ktx.hasFlag
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TextInput(context: Context, attrs: AttributeSet? = null): TextInputEditText(context, attrs), FocusTarget {

  companion object {
    // Flags always combined with the enter key action
    const val DEFAULT_IME_OPTIONS = 0x10000000
  }

  override var keepFocus: Boolean = false
  /**
   * Without a scope, or when the scope maps the layout to no remote object, selection changes are
   * neither tracked nor reported.
   */
  internal var scope: ActivityScope? = null
  /**
   * Last known start and end of the selection. It starts at (0, 0), so a first selection change to
   * (0, 0) is not reported.
   */
  internal var previousSelection: IntArray = intArrayOf(0, 0)
  var keyboardAppearanceMode: KeyboardAppearanceMode = KeyboardAppearanceMode.ON_FOCUS
    set(value) {
      field = value
      // ON_TOUCH and ON_FOCUS both map to true, so this setter alone does not tell them apart.
      // Only NEVER stops the soft keyboard from opening on focus.
      showSoftInputOnFocus = when(value) {
        KeyboardAppearanceMode.ON_FOCUS, KeyboardAppearanceMode.ON_TOUCH -> true
        KeyboardAppearanceMode.NEVER -> false
      }
    }
  var autoCapitalize: AutoCapitalize = AutoCapitalize.NONE
    set(value) {
      field = value
      applyInputTypes()
    }
  var autoCorrect = false
    set(value) {
      field = value
      applyInputTypes()
    }

  var keyboard = Keyboard.DEFAULT
    set(value) {
      field = value
      setTag(R.id.text_input_keyboard, value.inputType) // remember the keyboard input type
      applyInputTypes()
    }

  var type: Type = Type.DEFAULT
    set(value) {
      field = value
      applyTypeConfiguration()
    }

  // Set while the input type is changed from code
  var inProgrammaticChange = false

  private var enterKeyAction: Int = 0

  /**
   * Walks up the ancestor chain and returns the nearest TextInputLayout. The loop stops with null
   * once a parent is not a View, for example at the view root or when detached.
   */
  override val registeredObject: TextInputLayout? get() {
    var parent = parent
    while (parent is View) {
      if (parent is TextInputLayout) {
        return parent
      }
      parent = parent.parent
    }
    return null
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    // Measure without the size constraints of the parent
    super.onMeasure(unconstrainWidthSpec(widthSpec), unconstrainHeightSpec(heightSpec))
  }

  override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
    val result = super.onCreateInputConnection(outAttrs)
    // An action of 0 leaves the EditorInfo exactly as the superclass filled it.
    if (enterKeyAction != 0) {
      // The requested action replaces the current one only if it shares a bit with the action bits
      // already set. XOR with the masked bits clears them, e.g. imeOptions 0x06 gives 0x06 xor
      // 0x06 = 0, before the requested action is ORed in.
      if ((enterKeyAction and outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION) != 0) {
        outAttrs.imeOptions = outAttrs.imeOptions xor (outAttrs.imeOptions and EditorInfo.IME_MASK_ACTION) // Clear result of action bits
        outAttrs.imeOptions = outAttrs.imeOptions or
            (DEFAULT_IME_OPTIONS or enterKeyAction) // Add requested action if supported
      }
      // The superclass may set this flag (for example on multi-line fields), which would hide the
      // requested action. It is cleared so the action still shows.
      if ((outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
        outAttrs.imeOptions = outAttrs.imeOptions xor EditorInfo.IME_FLAG_NO_ENTER_ACTION // Clear the no enter action flag
      }
    }
    return result
  }

  override fun isVerticalScrollBarEnabled(): Boolean {
    // No vertical scrollbar for single line inputs
    return if (maxLines == 1) false else super.isVerticalScrollBarEnabled()
  }

  fun setEnterKeyAction(enterKeyAction: Int) {
    this.enterKeyAction = enterKeyAction
    // Takes effect the next time an input connection is created, where onCreateInputConnection
    // applies the same action again.
    imeOptions = enterKeyAction or DEFAULT_IME_OPTIONS
  }

  override fun setSelection(start: Int, stop: Int) {
    previousSelection[0] = start
    previousSelection[1] = stop
    super.setSelection(start, stop)
  }

  override fun onSelectionChanged(selectionStart: Int, selectionEnd: Int) {
    super.onSelectionChanged(selectionStart, selectionEnd)
    scope?.let {
      val registeredObject = it.remoteObject(this.registeredObject)
      if (registeredObject != null) {
        // Only a real change is reported; setSelection stores its range first, and selections
        // moved by a change made from code raise no "select" event.
        if (previousSelection[0] != selectionStart || previousSelection[1] != selectionEnd) {
          previousSelection[0] = selectionStart
          previousSelection[1] = selectionEnd
          if (!inProgrammaticChange) registeredObject.notify("select", "selection", listOf(selectionStart, selectionEnd))
        }
      }
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Applies only to focused inputs whose inputType has the MULTILINE bit, checked with hasFlag.
    if (hasFocus() && inputType.hasFlag(TextType.MULTILINE)) {
      // When the user scrolls within our bounds, keep the parent from scrolling
      parent.requestDisallowInterceptTouchEvent(true)
      // And allow for scrolling
      if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_SCROLL) {
        // On a scroll action the parent may intercept again and the event is consumed here without
        // reaching the superclass.
        parent.requestDisallowInterceptTouchEvent(false)
        return true
      }
    }
    return super.onTouchEvent(event)
  }

  /**
   * Only MULTILINE adds a bit to inputType. The others add 0, and their behaviour comes from
   * applyTypeConfiguration instead.
   */
  enum class Type(val id: String, val inputType: Int) {
    MULTILINE("multiline", TextType.MULTILINE),
    PASSWORD("password", TextType.NONE),
    SEARCH("search", TextType.NONE),
    DEFAULT("default", TextType.NONE);

    companion object {
      /**
       * Matching is exact and case-sensitive. An unknown or null id gives null.
       */
      fun find(id: String?) = values().find{ it.id == id }
    }
  }

  enum class Keyboard(val id: String, val inputType: Int) {
    ASCII("ascii", TextType.NORMAL),
    DECIMAL("decimal", TextType.NUMBERS_AND_PUNCTUATION),
    EMAIL("email", TextType.EMAIL),
    NUMBER("number", TextType.NUMBERS_ONLY),
    NUMBERS_AND_PUNCTUATION("numbersAndPunctuation", TextType.NUMBERS_AND_PUNCTUATION),
    PHONE("phone", TextType.PHONE),
    URL("url", TextType.URL),
    DEFAULT("default", TextType.NORMAL);

    companion object {
      fun find(id: String?) = values().find{ it.id == id }
    }
  }

  enum class KeyboardAppearanceMode(val id: String) {
    NEVER("never"),
    ON_TOUCH("ontouch"),
    ON_FOCUS("onfocus");

    companion object {
      fun find(id: String?) = values().find{ it.id == id }
    }
  }

  private object TextType {
    const val NONE = 0x00000000

    const val NORMAL = 0x00000001
    const val NUMBERS_ONLY = 0x00000002
    const val PHONE = 0x00000003
    const val EMAIL = 0x00000021
    const val URL = 0x00000011

    /**
     * Numbers class with the decimal flag (InputType.TYPE_NUMBER_FLAG_DECIMAL).
     */
    const val NUMBERS_AND_PUNCTUATION = 0x00002002
    const val MULTILINE = 0x00020000

    const val PASSWORD = 0x00000090

    const val CORRECTION = 0x00008000
    const val NO_SUGGESTIONS = 0x00080000

    object Caps {
      const val ALL = 0x00001000
      const val WORDS = 0x00002000
      const val NONE = 0x00000000
      const val SENTENCES = 0x00004000
    }
  }

  enum class AutoCapitalize(val id: String, val inputType: Int) {
    ALL("all", TextType.Caps.ALL),
    SENTENCE("sentence", TextType.Caps.SENTENCES),
    WORD("word", TextType.Caps.WORDS),
    NONE("none", TextType.Caps.NONE);

    companion object {
      fun find(id: String?) = values().find{ it.id == id }
    }
  }

  /**
   * Nested calls are not counted. An inner call resets the flag to false when it returns, even if
   * the outer action is still running.
   */
  fun withProgrammaticChange(action: () -> Unit) {
    inProgrammaticChange = true
    action()
    inProgrammaticChange = false
  }

  fun applyInputTypes() {
    withProgrammaticChange {
      // The four parts are ORed: capitalization, either CORRECTION or NO_SUGGESTIONS, keyboard class
      // and MULTILINE for that type. E.g. WORD caps, no autocorrect, EMAIL keyboard, DEFAULT type
      // gives 0x2000 or 0x80000 or 0x21 = 0x00082021.
      inputType = autoCapitalize.inputType or (if (autoCorrect) TextType.CORRECTION else TextType.NO_SUGGESTIONS) or keyboard.inputType or
        type.inputType
    }
  }


  /**
   * Each branch ends with applyInputTypes except PASSWORD. That nested call clears
   * inProgrammaticChange when it returns, so any step added after it would run with the flag
   * false.
   */
  private fun applyTypeConfiguration() = withProgrammaticChange {
    when(type) {
      Type.MULTILINE -> setTypeMultiline()
      Type.PASSWORD -> setTypePassword()
      Type.SEARCH -> setTypeSearch()
      else -> setTypeDefault()
    }
  }

  private fun setTypePassword() {
    setSingleLine(true)
    // Sets inputType directly instead of calling applyInputTypes, so the password setting drops
    // the keyboard, capitalization and correction bits.
    inputType = TextType.NO_SUGGESTIONS or TextType.PASSWORD
    transformationMethod = PasswordTransformationMethod.getInstance()
  }

  private fun setTypeMultiline() {
    setSingleLine(false)
    applyInputTypes()
  }

  private fun setTypeSearch() {
    setSingleLine(true)
    // The clear-text icon is set only when an enclosing TextInputLayout exists. Otherwise the call
    // is skipped.
    registeredObject?.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
    applyInputTypes()
  }

  private fun setTypeDefault() {
    setSingleLine(true)
    applyInputTypes()
  }

}
