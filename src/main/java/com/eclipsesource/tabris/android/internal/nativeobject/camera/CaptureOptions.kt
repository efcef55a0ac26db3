/*
 * Holds capture settings: a flash mode, OFF by default, that pairs a string id with an
 * ImageCapture flash constant.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import androidx.camera.core.ImageCapture

data class CaptureOptions(var flash: Flash = Flash.OFF) {

  enum class Flash(val id: String, val mode: Int) {
    AUTO("auto", ImageCapture.FLASH_MODE_AUTO),
    ON("on", ImageCapture.FLASH_MODE_ON),
    OFF("off", ImageCapture.FLASH_MODE_OFF);

    companion object {
      /**
       * Returns null for a null or unknown id.
       */
      fun find(id: String?) = values().firstOrNull { it.id == id }
    }
  }

}
