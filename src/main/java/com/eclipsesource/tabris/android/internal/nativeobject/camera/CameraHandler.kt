/*
 * Serves the JavaScript type "tabris.Camera". It creates each camera from the scope and the
 * "cameraId" string, and handles only the "captureImage" call, which builds CaptureOptions,
 * fetches two callbacks and passes all three to the camera.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

open class CameraHandler(private val scope: ActivityScope) : ObjectHandler<Camera> {

  override val type = "tabris.Camera"
  override val properties = listOf(
            ActiveProperty,
            AvailableCaptureResolutionsProperty,
            CaptureResolutionProperty,
            PositionProperty
  )

  override fun create(id: String, properties: V8Object): Camera = Camera.Factory.newInstance(scope, properties.getString("cameraId"))

  /**
   * Any other method name yields null.
   */
  override fun call(camera: Camera, method: String, properties: V8Object) = if (method == "captureImage") {
    val captureOptions = createCaptureOptions(properties)
    val keys = arrayOf("onResult", "onError")
    // The keys are mapped in order, so the list destructures into onResult first and onError
    // second.
    val (onResult, onError) = scope.bridge.entangle { keys.map { key -> properties.getUnmanagedOrNull(scope, key) as V8Function } }
    camera.captureImage(captureOptions, onResult, onError)
  } else null

  private fun createCaptureOptions(properties: V8Object): CaptureOptions {
    val captureOptions = CaptureOptions()
    // Flash stays OFF when "options" or "flash" is missing or unmatched, e.g. "auto" gives AUTO
    // but "strobe" keeps OFF.
    properties.getObjectOrNull("options")?.let { options ->
      captureOptions.flash = CaptureOptions.Flash.find(options.getStringOrNull("flash")) ?: captureOptions.flash
    }
    return captureOptions
  }

}
