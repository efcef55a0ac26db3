/*
 * Applies the enabled flag to a view through both setEnabledState and isEnabled, treating a null
 * value as enabled.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.internal.ktx.setEnabledState

open class EnabledProperty : BooleanProperty<View>("enabled", { view, enabled: Boolean? ->
  val enabledFinal = enabled ?: true
  view.setEnabledState(enabledFinal)
  view.isEnabled = enabledFinal
})
