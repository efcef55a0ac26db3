/*
 * Empty bodies for all three TextWatcher callbacks, so subclasses override only the callbacks they
 * need.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view

import android.text.Editable
import android.text.TextWatcher

open class TextWatcherAdapter : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(editable: Editable?) {}
}
