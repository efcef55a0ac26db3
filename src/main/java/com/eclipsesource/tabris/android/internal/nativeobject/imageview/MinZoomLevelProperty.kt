/*
 * Sets the lower zoom limit: a zoomable view scaled below it, say 1 with min 1.5, is set to 1.5
 * and script is told the new zoomLevel; null is ignored.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.FloatProperty
import com.eclipsesource.tabris.android.Scope

class MinZoomLevelProperty(scope: Scope) : FloatProperty<TabrisImageView>("minZoomLevel", { view, value ->
    if (value != null) {
        val min = value
        if (view.isZoomable && min > view.scale) {
            view.setScale(min)
            scope.remoteObject(view)?.notify("zoom", "zoomLevel", min)
        }
        view.updateScaleDistribution(min, view.maximumScale)
    }
})
