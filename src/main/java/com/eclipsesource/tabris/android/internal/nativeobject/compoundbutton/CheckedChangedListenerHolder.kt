/*
 * Fans a single Android checked-change callback out to every listener in the inherited listeners
 * collection, so several handlers can share one CompoundButton.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener

import com.eclipsesource.tabris.android.internal.toolkit.view.ListenerHolder

open class CheckedChangedListenerHolder : ListenerHolder<OnCheckedChangeListener>(), OnCheckedChangeListener {

  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    listeners.forEach { it.onCheckedChanged(buttonView, isChecked) }
  }

}
