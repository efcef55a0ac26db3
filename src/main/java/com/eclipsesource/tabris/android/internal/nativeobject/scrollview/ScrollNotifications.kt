package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * A tracker of the scroll state along one axis ("scrollX" or "scrollY") that sends each change as
 * "<axis>StateChanged" with the key "<axis>State".
 */
internal fun scrollStateTracker(scope: Scope, view: View, axis: String, position: () -> Int) =
  ScrollStateTracker(scope, object : ScrollStateTracker.PositionProvider {
    // The position is read on each query, so the tracker always sees the current scroll offset.
    override fun getPosition() = position()
  }, object : ScrollStateTracker.ScrollStateListener {
    override fun onStateChanged(state: ScrollStateTracker.ScrollState) {
      scope.remoteObject(view)?.notify("${axis}StateChanged", "${axis}State", state.id)
    }
  })

/**
 * Sends the new offset along the axis in dip as "<axis>" {offset}.
 */
internal fun notifyScroll(scope: Scope?, view: View, axis: String, offset: Int) {
  // The offset arrives in px and is sent in dip. Without a scope or remote object, nothing is
  // sent.
  scope?.remoteObject(view)?.notify(axis, "offset", offset.toDip(view))
}
