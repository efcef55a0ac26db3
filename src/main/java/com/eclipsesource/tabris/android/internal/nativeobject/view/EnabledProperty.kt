package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.internal.ktx.setEnabledState

open class EnabledProperty : BooleanProperty<View>("enabled", { enabled: Boolean? ->
  val enabledFinal = enabled ?: true
  setEnabledState(enabledFinal)
  isEnabled = enabledFinal
})
