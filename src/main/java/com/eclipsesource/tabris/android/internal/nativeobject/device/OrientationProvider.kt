/*
 * Tracks display rotation and turns it into orientation strings such as "portrait-primary". The
 * rotation is read once at construction into lastKnownRotation. While a callback is set, a display
 * listener refreshes it and reports each change through onOrientationChanged. Clearing the
 * callback or calling unregisterRotationListener stops the updates. The strings are relative to
 * the display's natural orientation, so the same rotation names different orientations on
 * portrait-first and landscape-first devices.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.content.Context
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build
import android.view.Surface
import android.view.WindowManager
import androidx.core.content.ContextCompat

private const val ROTATION_UNKNOWN = -1

open class OrientationProvider(private val context: Context) {

    var onOrientationChanged: ((String) -> Unit)? = null
        set(value) {
            field = value
            // Setting a callback always creates a fresh listener; a previous one is unregistered
            // first.
            if (value != null) {
                unregisterRotationListener()
                rotationListener = RotationListener()
                // A null Handler makes the system deliver display callbacks on the calling
                // thread's looper.
                ContextCompat.getSystemService(context, DisplayManager::class.java)
                    ?.registerDisplayListener(rotationListener, null)
            } else {
                unregisterRotationListener()
                rotationListener = null
            }
        }

    internal var rotationListener: DisplayManager.DisplayListener? = null

    /**
     * Must stay declared before lastKnownRotation, whose initializer calls getRotation and would
     * otherwise see a null display.
     */
    private val display = ContextCompat.getSystemService(context, WindowManager::class.java)?.defaultDisplay

    internal var lastKnownRotation: Int = getRotation()

    inner class RotationListener : DisplayManager.DisplayListener {
        // Fires for any change on any display, so only a differing rotation updates the cached
        // value and notifies.
        override fun onDisplayChanged(displayId: Int) {
            val rotation = getRotation()
            if (rotation != lastKnownRotation) {
                lastKnownRotation = rotation
                onOrientationChanged?.invoke(rotation.toOrientationString())
            }
        }

        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
    }

    val orientation: String
        get() = lastKnownRotation.toOrientationString()

    private fun getRotation() = display?.rotation ?: ROTATION_UNKNOWN

    private fun Int.toOrientationString(): String {
        val defaultOrientation = getDefaultOrientation()
        return when (defaultOrientation) {
            Configuration.ORIENTATION_LANDSCAPE -> when (this) {
                Surface.ROTATION_0 -> "landscape-primary"
                Surface.ROTATION_90 -> "portrait-primary"
                Surface.ROTATION_180 -> "landscape-secondary"
                Surface.ROTATION_270 -> "portrait-secondary"
                else -> "unknown"
            }
            else -> when (this) {
                Surface.ROTATION_0 -> "portrait-primary"
                Surface.ROTATION_90 -> "landscape-primary"
                Surface.ROTATION_180 -> "portrait-secondary"
                Surface.ROTATION_270 -> "landscape-secondary"
                else -> "unknown"
            }
        }
    }

    // Natural orientation of the display, derived from the current configuration and rotation
    private fun getDefaultOrientation(): Int {
        // API 28 and below treat every display as naturally portrait.
        return if (Build.VERSION.SDK_INT <= 28) {
            Configuration.ORIENTATION_PORTRAIT
        } else {
            val orientation = context.resources.configuration.orientation
            val rotation = getRotation()
            when {
                orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ->
                    Configuration.ORIENTATION_LANDSCAPE
                // Example: a landscape-first tablet held upright reports a portrait configuration
                // with rotation 90, so this yields landscape and toOrientationString maps
                // ROTATION_90 to "portrait-primary".
                orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ->
                    Configuration.ORIENTATION_LANDSCAPE
                else -> Configuration.ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * Leaves rotationListener set; the setter clears it when the callback becomes null.
     */
    internal fun unregisterRotationListener() {
        rotationListener?.let {
            ContextCompat.getSystemService(context, DisplayManager::class.java)
                ?.unregisterDisplayListener(it)
        }
    }
}
