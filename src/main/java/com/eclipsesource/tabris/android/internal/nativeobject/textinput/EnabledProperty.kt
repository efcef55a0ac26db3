package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.View

/**
 * The view's enabled state, applied to the inner text input as well.
 */
internal object EnabledProperty : com.eclipsesource.tabris.android.internal.nativeobject.view.EnabledProperty() {

  override fun set(view: View, enabled: Boolean?) {
    super.set(view, enabled)
    (view as InputLayout).textInput.isEnabled = enabled ?: true
  }
}
