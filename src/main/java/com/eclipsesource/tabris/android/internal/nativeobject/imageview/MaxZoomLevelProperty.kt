/*
 * Sets the upper zoom limit: a zoomable view scaled above it, say 3 with max 2, is set to 2 and
 * script is told the new zoomLevel; null is ignored.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.Scope

class MaxZoomLevelProperty(scope: Scope) : FloatProperty<TabrisImageView>("maxZoomLevel", { view, value ->
    if (value != null) {
        val max = value
        if (view.isZoomable && max < view.scale) {
            view.setScale(max)
            scope.remoteObject(view)?.notify("zoom", "zoomLevel", max)
        }
        view.updateScaleDistribution(view.minimumScale, max)
    }
})
