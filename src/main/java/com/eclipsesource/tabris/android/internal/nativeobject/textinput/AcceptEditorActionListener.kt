/*
 * Sends an "accept" event with the current text when the keyboard fires an action other than
 * previous, none or unspecified. The returned flag decides whether the action stops here or also
 * gets the platform's default handling.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import com.eclipsesource.tabris.android.Scope

internal class AcceptEditorActionListener(private val scope: Scope) : OnEditorActionListener {

  override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
    return if (isAcceptAction(actionId)) {
      val textInputRegisteredObject = (textView as? TextInput)?.registeredObject
      scope.remoteObject(textInputRegisteredObject)?.notify("accept", "text", textView.text?.toString().orEmpty())
      // Returning false leaves the default behaviour in place for a next or done action that was
      // not configured in imeOptions.
      !isDefaultNextOrDone(actionId, textView.imeOptions)
    } else {
      false
    }
  }

  private fun isAcceptAction(actionId: Int): Boolean =
    actionId != EditorInfo.IME_ACTION_PREVIOUS && actionId != EditorInfo.IME_ACTION_NONE && actionId != EditorInfo.IME_ACTION_UNSPECIFIED

  /**
   * True when the action's bits are missing from imeOptions. Example: NEXT (5) with imeOptions 0
   * gives 0 and 5 = 0, which is not 5, so this returns true.
   */
  private fun isDefaultNextOrDone(actionId: Int, imeOptions: Int): Boolean {
    return actionId == EditorInfo.IME_ACTION_NEXT && (imeOptions and EditorInfo.IME_ACTION_NEXT) != EditorInfo.IME_ACTION_NEXT || (actionId == EditorInfo.IME_ACTION_DONE && (imeOptions and EditorInfo.IME_ACTION_DONE) != EditorInfo.IME_ACTION_DONE)
  }
}
