/*
 * Turns a pull-to-refresh gesture into a "refresh" event on the view's remote object. If the scope
 * has no remote object for the view, the event is dropped.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.eclipsesource.tabris.android.Scope

class PullToRefreshListener(private val scope: Scope, private val collectionView: CollectionView) : SwipeRefreshLayout.OnRefreshListener {

  override fun onRefresh() {
    scope.remoteObject(collectionView)?.notify("refresh")
  }
}
