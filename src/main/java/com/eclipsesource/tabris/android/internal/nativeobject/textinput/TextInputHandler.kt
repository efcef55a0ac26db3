/*
 * Builds and wires the native InputLayout behind "tabris.TextInput". create inflates a layout
 * picked by the "style" property, sets its text field to single-line text without suggestions, and
 * attaches accept listeners and a shared inactivity watcher. listen sends "input" and
 * "beforeTextChange" to text watchers or input filters and passes other events to ViewHandler.
 * destroy detaches the shared watcher before the base cleanup runs.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputType
import android.view.Gravity
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class TextInputHandler(private val scope: ActivityScope) : ViewHandler<InputLayout>(scope) {

  override val type: String = "tabris.TextInput"
  /**
   * The base view properties get four replaced by input-specific versions, then the input-only
   * properties are appended; the list is built on first access.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties
      .replaceOrAdd(BackgroundProperty)
      .replaceOrAdd(CornerRadiusProperty)
      .replaceOrAdd(EnabledProperty)
      .replaceOrAdd(PaddingProperty) + listOf<Property<InputLayout, *>>(
      AlignmentProperty,
      AutoCapitalizeProperty,
      AutoCorrectProperty,
      BorderColorProperty(scope),
      CursorColorProperty(scope),
      EditableProperty,
      EnterKeyTypeProperty,
      FloatMessageProperty,
      FontProperty(scope),
      KeepFocusProperty,
      KeyboardAppearanceModeProperty,
      KeyboardProperty,
      MaxCharsProperty,
      MessageColorProperty,
      MessageProperty,
      TextColorProperty,
      TextProperty,
      SelectionProperty(scope),
      TypeProperty,
      RevealPasswordProperty,
      FocusedProperty(scope)
    )
  }

  /**
   * One watcher instance is shared by every input this handler creates, so each must drop it in
   * destroy.
   */
  private val inactivityTimerTextWatcher = InactivityTimerTextWatcher(scope)

  override fun create(id: String, properties: V8Object): InputLayout {
    return createInputLayout(properties).apply {
      textInput.scope = scope
      textInput.setSingleLine(true)
      textInput.gravity = Gravity.TOP
      textInput.setEnterKeyAction(0)
      textInput.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
      textInput.setOnEditorActionListener(AcceptEditorActionListener(scope))
      textInput.setOnKeyListener(AcceptKeyListener(scope))
      textInput.addTextChangedListener(inactivityTimerTextWatcher)
    }
  }

  private fun createInputLayout(properties: V8Object): InputLayout {
    // A missing or unrecognised style value falls back to OUTLINE.
    val style = InputLayout.Style.find(properties.getStringOrNull("style")) ?: InputLayout.Style.OUTLINE
    // The layout is inflated without a parent, so it is attached elsewhere.
    return (scope.activity.layoutInflater.inflate(style.layoutResId, null) as InputLayout)
      .apply { this.style = style }
  }

  override fun listen(id: String, inputLayout: InputLayout, event: String, listen: Boolean) {
    when (event) {
      "input" -> listenInput(id, inputLayout, listen)
      "beforeTextChange" -> listenBeforeTextChange(inputLayout, listen)
      else -> super.listen(id, inputLayout, event, listen)
    }
  }

  private fun listenBeforeTextChange(nativeObject: InputLayout, listen: Boolean) {
    val textInput = nativeObject.textInput
    if (listen) {
      // This guard keeps at most one BeforeChangeInputFilter, so listening twice does not report
      // each change twice.
      if (textInput.filters.none { it is BeforeChangeInputFilter }) {
        val filters = textInput.filters.toMutableList()
        // requireNotNull throws if the text field has no scope; create sets it before any listen
        // call.
        filters.add(BeforeChangeInputFilter(requireNotNull(textInput.scope), nativeObject))
        textInput.filters = filters.toTypedArray()
      }
    } else {
      // Every BeforeChangeInputFilter is removed and all other filters are kept in order.
      textInput.filters = textInput.filters.filterNot { it is BeforeChangeInputFilter }.toTypedArray()
    }
  }

  private fun listenInput(id: String, nativeObject: InputLayout, listen: Boolean) {
    if (listen) {
      val inputListener = InputListener(scope, nativeObject)
      nativeObject.textInput.addTextChangedListener(inputListener)
      // Registering under the id lets a later unlisten find this exact instance to remove.
      scope.listenerRegistry.register(id, inputListener)
    } else {
      // If nothing was registered for this id, unregister yields null and nothing is removed.
      val existingListener = scope.listenerRegistry.unregister<InputListener>(id)
      if (existingListener != null) {
        nativeObject.textInput.removeTextChangedListener(existingListener)
      }
    }
  }

  override fun destroy(inputLayout: InputLayout) {
    // The shared watcher is removed per view, since it outlives any single input.
    inputLayout.textInput.removeTextChangedListener(inactivityTimerTextWatcher)
    super.destroy(inputLayout)
  }

}
