/*
 * Hosts the camera preview so that it fills the frame, and keeps image capture bound across window
 * attachment and configuration changes. It registers for activity state events when created.
 * destroy deactivates the camera, detaches the view finder and unregisters the listener.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import android.content.Intent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.core.view.doOnPreDraw
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events

class CameraView(private val scope: ActivityScope) : FrameLayout(scope.activity), Events.ActivityStateListener {

  var viewFinderOperator = ViewFinderOperator(scope)
    internal set

  init {
    addView(viewFinderOperator.previewView, MATCH_PARENT, MATCH_PARENT)
    scope.events.addActivityStateListener(this)
    viewFinderOperator.previewView.scaleType = PreviewView.ScaleType.FIT_CENTER
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val camera = viewFinderOperator.camera
    // Rebinds only for an active camera and leaves an inactive or missing one alone.
    if (camera != null && camera.active) {
      camera.rebindImageCaptureUseCase()
    }
  }

  override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
    if (activityState == ActivityState.CONFIGURATION) {
      // Waits for the next pre-draw so the new configuration is laid out first, and rebinds only
      // when a capture resolution has been set.
      this.doOnPreDraw {
        if (viewFinderOperator.camera?.captureResolution != null) {
          viewFinderOperator.camera?.rebindImageCaptureUseCase()
        }
      }
    }
  }

  fun destroy() {
    val camera = viewFinderOperator.camera
    if (camera != null) {
      camera.active = false
      camera.removeViewFinderOperator(viewFinderOperator)
    }
    scope.events.removeActivityStateListener(this)
  }

}
