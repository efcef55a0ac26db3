package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.Editable
import android.text.TextWatcher
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer.InactivityTimer

/**
 * Typing on the soft keyboard passes no key event through the activity, so every text change
 * restarts the running inactivity timers of the scope instead.
 */
internal class InactivityTimerTextWatcher(private val scope: ActivityScope) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<InactivityTimer>().forEach { it.restart() }
  }

  override fun afterTextChanged(s: Editable?) {}
}
