/*
 * Sets an action's placement and falls back to DEFAULT for a null or unknown id.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.StringProperty

object PlacementProperty : StringProperty<Action>(
  "placement",
  { action, value -> action.placement = Action.Placement.find(value) ?: Action.Placement.DEFAULT }
)
