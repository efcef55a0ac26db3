/*
 * Links a camera view to the Camera registered under the given id, and an unknown id or a
 * non-Camera object sets the view's camera to null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.camera.Camera

class CameraProperty(scope: Scope) : StringProperty<CameraView>("camera", {
  cameraView, cameraId -> cameraView.viewFinderOperator.camera = scope.objectRegistry.registryById.getSafe(cameraId)?.nativeObject as? Camera
})
