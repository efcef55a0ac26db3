package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * A null value shows the action.
 */
object VisibleProperty : BooleanProperty<Action>("visible", { action, value ->
  action.visible = value ?: true
})
