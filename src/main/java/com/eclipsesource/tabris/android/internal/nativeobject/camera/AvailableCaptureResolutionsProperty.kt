/*
 * A read-only property returning the camera's capture resolutions as reported by Camera.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import com.eclipsesource.tabris.android.AnyProperty

object AvailableCaptureResolutionsProperty : AnyProperty<Camera>("availableCaptureResolutions", getter = { it.getAvailableCaptureResolutions() })
