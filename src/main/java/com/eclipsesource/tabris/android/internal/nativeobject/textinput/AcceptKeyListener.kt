/*
 * Treats a key-down of Enter or numpad Enter in a single-line TextInput as an accept and sends an
 * "accept" event with the current text.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_ENTER
import android.view.KeyEvent.KEYCODE_NUMPAD_ENTER
import android.view.View
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.hasFlag

internal class AcceptKeyListener(private val scope: Scope) : View.OnKeyListener {

  override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
    // Key-up events, other keys, multi-line inputs and other views return false and get normal
    // handling.
    if ((keyCode == KEYCODE_ENTER || keyCode == KEYCODE_NUMPAD_ENTER) && (event != null && event.action == KeyEvent.ACTION_DOWN) && view is TextInput && !view.inputType.hasFlag(TYPE_TEXT_FLAG_MULTI_LINE)) {
      // The key is consumed even when no remote object exists.
      val remoteObject = scope.remoteObject(view.registeredObject) ?: return true
      remoteObject.notify("accept", "text", view.text?.toString().orEmpty())
      return true
    }
    return false
  }
}
