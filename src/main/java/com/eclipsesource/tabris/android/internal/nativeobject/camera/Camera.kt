/*
 * Manages one camera, identified by its camera2 id, through CameraX: preview use cases come from
 * the registered view finder operators, and there is always one still-capture use case, all bound
 * to the activity's lifecycle. Changing `active`, `captureResolution` or the operator list unbinds
 * everything and rebinds only while active. A capture request that arrives before the capture
 * session is configured is stored and replayed from the session callback. Each photo is written to
 * a temp JPEG, read into an ArrayBuffer with EXIF-corrected width and height, passed to the
 * JavaScript callback, and then the file is deleted.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.util.Size
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.cameraview.ViewFinderOperator
import com.eclipsesource.v8.V8Function
import java.io.File
import java.util.concurrent.Executor

class Camera(
  private val scope: ActivityScope,
  private val cameraId: String
) {

    companion object Factory {
        /**
         * Starts waiting for the process camera provider. A Camera built with the plain
         * constructor keeps `cameraProvider` null, so unbind and bind calls on it do nothing.
         */
        fun newInstance(scope: ActivityScope, cameraId: String): Camera {
            return Camera(scope, cameraId).also {
                it.ensureCameraProvider()
            }
        }
    }

    /**
     * Rebinds only when the value really changes. If this is set to true before the provider is
     * ready, nothing binds yet; the provider listener binds later if the camera is still active.
     */
    var active = false
        set(value) {
            if (value != field) {
                field = value
                updateUseCases()
            }
        }

    private val cameraProviderFuture = ProcessCameraProvider.getInstance(scope.context)
    private var cameraProvider: ProcessCameraProvider? = null

    private val viewFinderOperators = mutableListOf<ViewFinderOperator>()

    private var camera: androidx.camera.core.Camera? = null
    var imageCapture: ImageCapture? = null
    /**
     * Holds at most one request, so a second capture call made while not ready replaces the first.
     */
    var pendingCaptureRequest: PendingCaptureRequest? = null
    /**
     * Cleared at the start of every full bind and on a failed session, and set only by the
     * session's `onConfigured` callback.
     */
    var ready = false

    var captureResolution: Size? = null
        set(value) {
            if (value != field) {
                field = value
                updateUseCases()
            }
        }

    /**
     * Lists the sizes the camera2 stream configuration offers for SurfaceTexture output, or an
     * empty list when the service or its characteristics are unavailable.
     */
    fun getAvailableCaptureResolutions(): List<Map<String, Int>> {
        return ContextCompat.getSystemService(scope.context, CameraManager::class.java)
            ?.getCameraCharacteristics(cameraId)
            ?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(SurfaceTexture::class.java)
            ?.map { size -> mapOf("width" to size.width, "height" to size.height) }
            ?: listOf()
    }

    fun getLensFacing(): Int {
        val lensFacing: Int? = ContextCompat.getSystemService(scope.context, CameraManager::class.java)
            ?.getCameraCharacteristics(cameraId)
            ?.get(CameraCharacteristics.LENS_FACING)
        // Any value other than front, including null, selects the back-facing lens.
        return if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
    }

    fun ensureCameraProvider() {
        cameraProviderFuture.addListener(
            Runnable {
                cameraProvider = cameraProviderFuture.get()
                // Runs on the main executor once the future completes, and binds only if the
                // camera is active and the CAMERA permission is granted at that moment.
                if (active && ContextCompat.checkSelfPermission(
                        scope.context,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    bindUseCases()
                }
            },
            ContextCompat.getMainExecutor(scope.context)
        )
    }

    fun addViewFinderOperator(viewFinderOperator: ViewFinderOperator) {
        updateUseCases {
            viewFinderOperators.add(viewFinderOperator)
        }
    }

    fun removeViewFinderOperator(viewFinderOperator: ViewFinderOperator) {
        updateUseCases {
            viewFinderOperators.remove(viewFinderOperator)
        }
    }

    /**
     * Everything is unbound before the list changes, so a removed operator's preview is no longer
     * bound when the remaining use cases are rebound.
     */
    fun updateUseCases(onAfterUnbind: (() -> Unit)? = null) {
        cameraProvider?.unbindAll()
        onAfterUnbind?.invoke()
        if (active) {
            bindUseCases()
        }
    }

    private fun bindUseCases() {
        ready = false
        val useCases = mutableListOf<UseCase>()
        // Operators whose `createPreview` returns null add no use case.
        viewFinderOperators.mapNotNullTo(useCases) { it.createPreview() }
        imageCapture = createImageCapture()
        useCases.add(imageCapture!!)
        // The bound camera is kept so `getCurrentSensorRotation` can ask it for sensor rotation
        // degrees.
        camera = cameraXBindToLifecycle(*useCases.toTypedArray())
    }

    /**
     * Replaces only the capture use case and leaves the previews bound; `camera` is not updated
     * here.
     */
    fun rebindImageCaptureUseCase() {
        imageCapture?.let {
            cameraProvider?.unbind(it)
            imageCapture = null
        }
        if (active) {
            imageCapture = createImageCapture()
            cameraXBindToLifecycle(imageCapture!!)
        }
    }

    fun createImageCapture(): ImageCapture {
        return ImageCapture.Builder()
            .also {
                it.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                captureResolution?.let { resolution ->
                    val sensorRotation = getCurrentSensorRotation()
                    // For example, a 1920x1080 capture resolution with a sensor rotation of 90
                    // gives a target resolution of 1080x1920; at 0 or 180 it stays 1920x1080.
                    if (sensorRotation == 90 || sensorRotation == 270) {
                        it.setTargetResolution(
                            Size(resolution.height, resolution.width)
                        )
                    } else {
                        it.setTargetResolution(resolution)
                    }
                }
                it.registerReadyListener()
            }
            .build()
    }

    fun getCurrentSensorRotation(): Int {
        val deviceRotation = scope.activity.windowManager.defaultDisplay.rotation
        // Before any camera is bound, the value falls back to the display rotation constant times
        // 90, so ROTATION_270 (3) gives 270.
        return camera?.cameraInfo?.getSensorRotationDegrees(
            deviceRotation
        ) ?: deviceRotation * 90
    }

    private fun ImageCapture.Builder.registerReadyListener() {
        Camera2Interop.Extender(this).setSessionStateCallback(object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                // Marks the camera as ready before replaying, so the replayed `captureImage` takes
                // the capture path instead of being stored again.
                ready = true
                pendingCaptureRequest?.let {
                    pendingCaptureRequest = null
                    captureImage(it.options, it.onResult, it.onError)
                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {
                ready = false
            }
        })
    }

    internal fun cameraXBindToLifecycle(vararg useCases: UseCase): androidx.camera.core.Camera? {
        val cameraSelector = CameraSelector.Builder().requireLensFacing(getLensFacing()).build()
        return cameraProvider?.bindToLifecycle(
            scope.activity,
            cameraSelector,
            *useCases
        )
    }

    fun captureImage(options: CaptureOptions, onResult: V8Function, onError: V8Function) {
        if (ready) {
            imageCapture?.let { capture ->
                val outputFile = File.createTempFile("camera-image", ".jpg")
                // The target rotation is set from the current display rotation for each shot, so
                // the saved EXIF orientation follows the device's current rotation.
                capture.setTargetRotation(scope.activity.windowManager.defaultDisplay.rotation)
                capture.flashMode = options.flash.mode
                capture.takePicture(
                    ImageCapture.OutputFileOptions.Builder(outputFile).build(),
                    MainThreadExecutor(scope.handler),
                    ImageCapturedListener(scope, onResult, onError, outputFile)
                )
            }
        } else {
            // Runs once the new capture session reports configured.
            pendingCaptureRequest = PendingCaptureRequest(options, onResult, onError)
        }
    }

    data class PendingCaptureRequest(
        val options: CaptureOptions,
        val onResult: V8Function,
        val onError: V8Function
    )

    /**
     * Posts each command to the scope's handler, so the save callbacks run on that handler's
     * thread.
     */
    class MainThreadExecutor(private val handler: Handler) : Executor {
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    class ImageCapturedListener(
        private val scope: Scope,
        private val onResult: V8Function,
        private val onError: V8Function,
        private val file: File
    ) : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(results: ImageCapture.OutputFileResults) {
            try {
                // The file is read before the `finally` deletes it, and it is deleted even if
                // reading the file or the callback throws.
                val (width, height) = ExifInterface(file.absolutePath).getWidthAndHeight()
                onResult.callAndClose(scope, mapOf(
                    "image" to file.readBytes().toV8ArrayBuffer(scope),
                    "width" to width,
                    "height" to height
                ))
            } finally {
                file.delete()
            }
        }

        // Width and height are swapped when the image is stored rotated by 90 or 270 degrees
        private fun ExifInterface.getWidthAndHeight(): Pair<Int, Int> {
            // A missing tag reads as 0, and a missing orientation reads as 1, which counts as
            // unrotated.
            val actualWidth = getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
            val actualHeight = getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
            val orientation = getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            // For example, an image stored as 4000x3000 with ORIENTATION_ROTATE_90 is reported as
            // width 3000 and height 4000.
            return if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Pair(actualHeight, actualWidth)
            } else {
                Pair(actualWidth, actualHeight)
            }
        }

        override fun onError(exception: ImageCaptureException) {
            // The temp file is removed before JavaScript is told about the failure.
            file.delete()
            onError.callAndClose(scope, exception.message)
        }
    }
}
