package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * Sends "resize" with {bounds: [x, y, width, height]} in dip, relative to the parent, to the
 * view's remote object whenever a layout pass changes the view's position or size.
 */
class LayoutChangeListener(private val scope: ActivityScope) : View.OnLayoutChangeListener {

  override fun onLayoutChange(
      view: View,
      left: Int, top: Int, right: Int, bottom: Int,
      oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
  ) {
    // Layout passes that leave all four edges unchanged send nothing. The size comes from the
    // edges: left 10 and right 110 give a width of 100 px before conversion.
    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
      val bounds = listOf(left.toDip(scope), top.toDip(scope), (right - left).toDip(scope), (bottom - top).toDip(scope))
      scope.remoteObject(view)?.notify("resize", mapOf("bounds" to bounds))
    }
  }
}
