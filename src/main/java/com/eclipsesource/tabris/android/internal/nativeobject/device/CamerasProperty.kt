/*
 * Exposes a camera ID list. The getter takes all IDs from the system CameraManager and keeps the
 * first back-facing and then the first front-facing one, each chosen through isFacing. The value
 * is null when no CameraManager is available.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope

class CamerasProperty(private val scope: Scope) : AnyProperty<Device>(
    name = "cameras",
    getter = {
        val cameraManager = ContextCompat.getSystemService(scope.context, CameraManager::class.java)
        if (cameraManager == null) {
            null
        } else {
            val cameraIds = cameraManager.cameraIdList
            // A slot holds null when no camera faces that way, so this branch always yields two
            // entries.
            listOf(
                cameraIds.firstOrNull { isFacing(it, CameraCharacteristics.LENS_FACING_BACK, cameraManager) },
                cameraIds.firstOrNull { isFacing(it, CameraCharacteristics.LENS_FACING_FRONT, cameraManager) }
            )
        }
    }
)

fun isFacing(cameraId: String, lensFacing: Int, cameraManager: CameraManager): Boolean {
    return lensFacing == cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING)
}
