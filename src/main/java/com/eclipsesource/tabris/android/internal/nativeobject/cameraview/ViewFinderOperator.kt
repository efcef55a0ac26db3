/*
 * Owns one view's preview surface and ties it to at most one camera. createPreview returns null
 * until that surface is laid out.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import androidx.core.view.doOnPreDraw
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.camera.Camera

open class ViewFinderOperator(scope: ActivityScope) {

  var camera: Camera? = null
    set(camera) {
      // Reassigning the same camera does nothing. Otherwise the old camera drops this operator and
      // the cached preview is discarded.
      if (camera != field) {
        field?.removeViewFinderOperator(this)
        preview = null
        field = camera
        field?.addViewFinderOperator(this)
        if (!previewView.isLaidOut) {
          // Before layout, the update waits for the first pre-draw and targets whichever camera is
          // set by then.
          previewView.doOnPreDraw {
            this.camera?.updateUseCases()
          }
        }
      }
    }
  val previewView = PreviewView(scope.activity)
  private var preview: Preview? = null

  fun createPreview(): Preview? {
    preview = if (previewView.isLaidOut) {
      Preview.Builder().apply {
        setTargetRotation(previewView.display.rotation)
      }.build().apply {
        setSurfaceProvider(previewView.surfaceProvider)
      }
    } else null
    return preview
  }

}
