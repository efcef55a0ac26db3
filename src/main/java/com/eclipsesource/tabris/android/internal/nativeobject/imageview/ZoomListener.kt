/*
 * Sends a zoom event to the image view's remote object on every scale change, carrying the clamped
 * current scale rather than the change factor.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.Scope
import com.github.chrisbanes.photoview.OnScaleChangedListener

internal class ZoomListener(private val scope: Scope, private val imageView: TabrisImageView) : OnScaleChangedListener {


  override fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float) {
    scope.remoteObject(imageView)?.notify("zoom", "zoomLevel", imageView.scale)
  }
}
