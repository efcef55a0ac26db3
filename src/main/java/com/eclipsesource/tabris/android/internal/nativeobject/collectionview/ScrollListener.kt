/*
 * Sends each nonzero scroll step of the inner list as a "scroll" event, with deltaX and deltaY
 * converted from pixels by toDip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.collectionview

import androidx.recyclerview.widget.RecyclerView

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toDip

internal open class ScrollListener(private val scope: Scope, private val collectionView: CollectionView): RecyclerView.OnScrollListener() {

  /**
   * One map is reused and cleared on every event, so receivers must not keep it.
   */
  private val arguments: MutableMap<String, Any?> = mutableMapOf()

  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    // Callbacks with no movement on either axis send nothing.
    if (dx != 0 || dy != 0) {
      arguments.clear()
      arguments["deltaX"] = dx.toDip(scope)
      arguments["deltaY"] = dy.toDip(scope)
      scope.remoteObject(collectionView)?.notify("scroll", arguments)
    }
  }

}
