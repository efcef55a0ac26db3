/*
 * Extends the text view handler for compound buttons with a checked property and two tint
 * properties, and turns user checked changes into a "select" notification carrying the new checked
 * value.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton

import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.textview.TextViewHandler

open class CompoundButtonHandler<T : CompoundButton>(private val scope: ActivityScope) : TextViewHandler<T>(scope) {

  override val properties: List<Property<*, *>> by lazy {
    // Both tint properties write to the same two view tags, so each setter also sees the color
    // last set by the other.
    super.properties + listOf(CheckedProperty(scope),
      TintColorProperty("tintColor", R.id.color_state_default),
      TintColorProperty("checkedTintColor", R.id.color_state_checked))
  }

  /**
   * The holder is registered under the id because CheckedProperty looks it up in the listener
   * registry to reattach it after a programmatic change.
   */
  override fun postCreate(id: String, compoundButton: T) {
    super.postCreate(id, compoundButton)
    CheckedChangedListenerHolder().apply {
      add(OnCheckedChangeListener { _, isChecked ->
        scope.remoteObject(compoundButton)?.notify("select", "checked", isChecked)
      })
      compoundButton.setOnCheckedChangeListener(this)
      scope.listenerRegistry.register(id, this)
    }
  }

}
