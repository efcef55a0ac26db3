/*
 * Registers one back-facing camera with Robolectric's CameraManager. It builds
 * CameraCharacteristics through their shadow and sets lens facing, orientation, hardware level,
 * capabilities, active array and a stream configuration map. That map offers a single 640x480 size
 * for three output formats. Call addBackCamera before the code under test queries the camera
 * service; the given id is the one the manager will list.
 */
package com.eclipsesource.tabris.android;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The camera device stand-in: one back camera in Robolectric's CameraManager, with the
 * characteristics CameraX reads. In Java because the Kotlin compiler fails on this code.
 */
public final class TestCamera {

  /**
   * Not instantiable; the class only holds a static helper.
   */
  private TestCamera() {
  }

  public static void addBackCamera(String id) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
    // One size is shared by all three output formats and matches the active array set below.
    Size size = new Size(640, 480);
    shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
    // The sensor is mounted with a 90-degree rotation.
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
    // LEGACY is the lowest hardware level.
    shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
    // BACKWARD_COMPATIBLE is the basic capability for ordinary output.
    shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
        new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
    shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
        .addOutputSize(ImageFormat.PRIVATE, size)
        .addOutputSize(ImageFormat.YUV_420_888, size)
        .addOutputSize(0x21, size) // HAL_PIXEL_FORMAT_BLOB, the internal format of JPEG
        .build());
    // The camera is added to the application's camera service.
    CameraManager manager =
        (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
    Shadows.shadowOf(manager).addCamera(id, characteristics);
  }
}
