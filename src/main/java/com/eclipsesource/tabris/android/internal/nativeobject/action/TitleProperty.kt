/*
 * Sets an action's title and uses an empty title for a missing value.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.StringProperty

object TitleProperty : StringProperty<Action>("title", { action, value ->
  action.title = value ?: ""
})
