/*
 * Maps "refreshEnabled" to gestureEnabled; a null value turns the pull gesture off.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import com.eclipsesource.tabris.android.BooleanProperty

object RefreshEnabledProperty : BooleanProperty<RefreshComposite>("refreshEnabled", { view, value ->
  view.gestureEnabled = value ?: false
})
