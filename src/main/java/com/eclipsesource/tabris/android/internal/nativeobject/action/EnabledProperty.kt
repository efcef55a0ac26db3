/*
 * Sets an action's enabled flag and treats a missing value as false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.BooleanProperty

object EnabledProperty : BooleanProperty<Action>("enabled", { action, value ->
  action.enabled = value ?: false
})
