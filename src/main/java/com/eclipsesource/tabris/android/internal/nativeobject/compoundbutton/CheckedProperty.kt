/*
 * Exposes a button's checked state as a boolean property whose setter changes the state without
 * firing the checked-change listener, then reattaches it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener

import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.Scope

/**
 * A null value unchecks the button; the listener restored is the first OnCheckedChangeListener
 * registered under the button's remote object id, or none if that lookup finds nothing.
 */
internal class CheckedProperty(private val scope: Scope) : BooleanProperty<CompoundButton>("checked",
  setter = { compoundButton, checked ->
    // detach the listener while setting the value so no "select" event is fired
    compoundButton.setOnCheckedChangeListener(null)
    compoundButton.isChecked = checked ?: false
    val checkedListener = scope.listenerRegistry.registry[scope.remoteObject(compoundButton)?.id]
      ?.find { it is OnCheckedChangeListener }
    compoundButton.setOnCheckedChangeListener(checkedListener as? OnCheckedChangeListener)
  },
  getter = { compoundButton -> compoundButton.isChecked }
)
