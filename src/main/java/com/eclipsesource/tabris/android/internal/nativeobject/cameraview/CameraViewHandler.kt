/*
 * Creates CameraView widgets for "tabris.CameraView" and adds the camera and scale mode properties
 * to the common view properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class CameraViewHandler(private val scope: ActivityScope) : ViewHandler<CameraView>(scope) {

  override val type = "tabris.CameraView"
  override val properties by lazy {
    super.properties + listOf(
        CameraProperty(scope),
        ScaleModeProperty
    )
  }

  override fun create(id: String, properties: V8Object) = CameraView(scope)

  override fun destroy(cameraView: CameraView) {
    // The view's own teardown deactivates its camera and unregisters its listener, and it runs
    // before the base handler's destroy.
    cameraView.destroy()
    super.destroy(cameraView)
  }

}
