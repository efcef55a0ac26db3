package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.Editable
import android.text.TextWatcher
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer.InactivityTimer

/**
 * Typing on the soft keyboard passes no key event through the activity, so every text change
 * made by the user restarts the running inactivity timers of the scope instead; text set by code,
 * inside an input's withProgrammaticChange, is no activity.
 */
internal class InactivityTimerTextWatcher(private val scope: ActivityScope) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    val nativeObjects = scope.objectRegistry.registryByNativeObject.keys
    // The watcher cannot tell which input changed, so any input inside a programmatic change
    // suppresses the restart.
    if (nativeObjects.filterIsInstance<InputLayout>().none { it.textInput.inProgrammaticChange }) {
      nativeObjects.filterIsInstance<InactivityTimer>().forEach { it.restart() }
    }
  }

  override fun afterTextChanged(s: Editable?) {}
}
