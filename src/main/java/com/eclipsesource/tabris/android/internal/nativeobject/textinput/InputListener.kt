package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.Editable
import android.text.TextWatcher
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Sends "input" {text} when the user changes the text; changes made by code are not reported.
 */
internal class InputListener(private val scope: ActivityScope, private val inputLayout: InputLayout) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) {
    // Text set inside withProgrammaticChange sends no "input" event. A null Editable is sent as an
    // empty string.
    if (!inputLayout.textInput.inProgrammaticChange) {
      scope.remoteObject(inputLayout)?.notify("input", "text", s?.toString().orEmpty())
    }
  }
}
