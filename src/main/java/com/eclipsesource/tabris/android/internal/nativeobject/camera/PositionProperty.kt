/*
 * Reports the camera's lens facing as "front" or "back", and as "external" for any other value,
 * through a getter only.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import androidx.camera.core.CameraSelector
import com.eclipsesource.tabris.android.AnyProperty

object PositionProperty : AnyProperty<Camera>("position",
  getter = { if (it.getLensFacing() == CameraSelector.LENS_FACING_FRONT) "front" else if (it.getLensFacing() == CameraSelector.LENS_FACING_BACK) "back" else "external" }
)
