/*
 * Serves the "tabris.Device" native type, and each property reads a live value from system
 * services, Build constants, the locale or display metrics whenever it is queried. create ignores
 * its arguments and returns the shared Device object. The orientation property and the
 * "orientationChanged" event share one OrientationProvider; listen sets or clears its callback,
 * and destroy unregisters its display listener.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.v8.V8Object
import java.util.Locale

open class DeviceHandler(
    private val scope: Scope,
    private val orientationProvider: OrientationProvider = OrientationProvider(scope.context)
) : ObjectHandler<Device> {

    override val type: String = "tabris.Device"

    override val properties: List<Property<Device, *>> = listOf(
        CamerasProperty(scope),
        AnyProperty("language") { Locale.getDefault().run { "$language-$country" } },
        AnyProperty("model") { Build.MODEL },
        NameProperty(scope),
        AnyProperty("orientation") { orientationProvider.orientation },
        AnyProperty("platform") { "Android" },
        AnyProperty("scaleFactor") { scope.context.resources.displayMetrics.density },
        AnyProperty("screenHeight") { getDisplaySize().y.toDip(scope) },
        AnyProperty("screenWidth") { getDisplaySize().x.toDip(scope) },
        AnyProperty("vendor") { Build.MANUFACTURER },
        AnyProperty("version") { Build.VERSION.SDK_INT.toString() }
    )

    /**
     * Yields (0, 0) when the WindowManager or default display is missing, because only getRealSize
     * fills in the point.
     */
    private fun getDisplaySize(): Point {
        return Point().also { point ->
            ContextCompat.getSystemService(scope.context, WindowManager::class.java)?.let { windowManager ->
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay?.getRealSize(point)
            }
        }
    }

    override fun create(id: String, properties: V8Object): Device {
        return Device
    }

    override fun listen(id: String, device: Device, event: String, listen: Boolean) {
        // Only "orientationChanged" is handled; other event names are ignored.
        when (event) {
            "orientationChanged" -> listenToOrientationChanges(device, listen)
            else -> return
        }
    }

    private fun listenToOrientationChanges(device: Device, listen: Boolean) {
        if (listen) {
            // Assigning a callback makes the provider register a fresh display listener. The
            // callback notifies only while the device still has a remote object.
            orientationProvider.onOrientationChanged = { orientation ->
                scope.remoteObject(device)?.notify("orientationChanged", "orientation", orientation)
            }
        } else {
            orientationProvider.onOrientationChanged = null
        }
    }

    override fun destroy(device: Device) {
        orientationProvider.unregisterRotationListener()
    }
}
