/*
 * Setting image loads it through the scope's image loader into the view. When loading ends, two
 * tasks are posted to the handler: one sends a load event whose error flag is true when no
 * drawable came back, and the other restores zoomLevel and resets zoom.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.internal.image.Image

class ImageProperty(private val scope: ActivityScope) : AnyProperty<TabrisImageView>("image", { target, value ->
    scope.imageLoader.load(Image(scope, value), target) { drawable ->
        scope.handler.postDelayed(Runnable {
            try {
                // Both tasks skip their work once the bridge is shut down, and they log any
                // throwable rather than let it escape the handler.
                if (!scope.bridge.shutdown) {
                    scope.remoteObject(target)?.notify("load", "error", drawable == null)
                }
            } catch (t: Throwable) {
                scope.log.error(t)
            }
        }, 0)
        scope.handler.postDelayed({
            try {
                if (!scope.bridge.shutdown) {
                    target.setScale(target.zoomLevel)
                    // The toggle cycles the zoomable state and ends with zoom disabled, unless
                    // script turned zoom on.
                    if (!target.zoomEnabledProgrammatically) {
                        target.isZoomable = false
                        target.isZoomable = true
                        target.isZoomable = false
                    }
                }
            } catch (t: Throwable) {
                scope.log.error(t)
            }
        }, 0)
    }
})
