/*
 * Keeps the RadioButtons that sit directly inside one ViewGroup mutually exclusive, and passes the
 * group's enabled state on to its children. The owning view calls onViewAdded and onViewRemoved as
 * children come and go. These add or remove one shared listener on each RadioButton's
 * CheckedChangedListenerHolder. The owner calls updateEnablement when its own enabled state
 * changes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.core.view.forEach
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.enabledState
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CheckedChangedListenerHolder

class CompositeBehavior(
    private val scope: Scope,
    private val viewGroup: ViewGroup
) {

    // Keeps only one RadioButton of this group checked
    private val checkedListener: CompoundButton.OnCheckedChangeListener by lazy {
        // Only a check acts: every other RadioButton among the direct children is unchecked, and
        // nested buttons are left alone. An uncheck passes isChecked false and does nothing.
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewGroup.forEach { view ->
                    if (view is RadioButton && view != buttonView) {
                        view.isChecked = false
                    }
                }
            }
        }
    }

    fun onViewAdded(view: View) {
        getRadioButtonListener(view)?.add(checkedListener)
        updateViewEnablement(view)
    }

    fun onViewRemoved(view: View) {
        getRadioButtonListener(view)?.remove(checkedListener)
    }

    /**
     * Returns null when the view is not a RadioButton, has no remote object, or has no
     * CheckedChangedListenerHolder registered under its id. If several are registered, the first
     * one is used.
     */
    private fun getRadioButtonListener(view: View): CheckedChangedListenerHolder? {
        var listener: CheckedChangedListenerHolder? = null
        if (view is RadioButton) {
            val remoteObject: RemoteObject? = scope.remoteObject(view)
            if (remoteObject != null) {
                listener = scope.listenerRegistry.registry[remoteObject.id]
                    ?.firstOrNull { it is CheckedChangedListenerHolder } as? CheckedChangedListenerHolder
            }
        }
        return listener
    }

    fun updateEnablement() {
        viewGroup.forEach { updateViewEnablement(it) }
    }

    private fun updateViewEnablement(view: View) {
        // Views whose enabledState is false keep their own isEnabled; only the others follow the
        // group.
        if (view.enabledState) {
            view.isEnabled = viewGroup.isEnabled
        }
    }
}
