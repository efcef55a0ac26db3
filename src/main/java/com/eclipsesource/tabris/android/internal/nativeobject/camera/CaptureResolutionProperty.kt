/*
 * Sets the camera's capture resolution from a width and height object, e.g. 1920 and 1080 give
 * Size(1920, 1080), while null clears it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import android.util.Size
import com.eclipsesource.tabris.android.V8ObjectProperty

object CaptureResolutionProperty : V8ObjectProperty<Camera>("captureResolution", {
  camera, value -> camera.captureResolution = if (value == null) null else Size(value.getInteger("width"), value.getInteger("height"))
})
