/*
 * Maps the script's "active" flag to Camera.active, with null meaning false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import com.eclipsesource.tabris.android.BooleanProperty

object ActiveProperty :
  BooleanProperty<Camera>(
    "active",
    { camera, value -> camera.active = value ?: false }
  )
