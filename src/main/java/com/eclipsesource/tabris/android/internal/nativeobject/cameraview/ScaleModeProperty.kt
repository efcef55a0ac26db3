/*
 * Maps "scaleMode" to the preview's scale type: "fill" crops to fill the view, and any other value
 * fits the whole image, centered.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import androidx.camera.view.PreviewView
import com.eclipsesource.tabris.android.StringProperty

object ScaleModeProperty : StringProperty<CameraView>("scaleMode", {
  cameraView, value -> cameraView.viewFinderOperator.previewView.scaleType = when(value) {
    "fill" -> PreviewView.ScaleType.FILL_CENTER
    else -> PreviewView.ScaleType.FIT_CENTER
  }
})
