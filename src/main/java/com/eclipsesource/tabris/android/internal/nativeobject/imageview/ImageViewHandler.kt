/*
 * Creates and wires TabrisImageView widgets for the JavaScript ImageView type. It adds zoom,
 * image, scale mode, tint and zoom limit properties to the inherited view properties. Once the
 * view exists, it forwards touches to the view's attacher, and it installs a zoom listener only
 * while script listens for zoom.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchListenerHolder
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class ImageViewHandler(private val scope: ActivityScope) : ViewHandler<TabrisImageView>(scope) {
    override val type = "tabris.ImageView"

    override val properties by lazy {
        super.properties + listOf(
                ZoomEnabledProperty,
                ImageProperty(scope),
                ScaleModeProperty,
                TintColorProperty,
                MinZoomLevelProperty(scope),
                MaxZoomLevelProperty(scope),
                ZoomLevelProperty
        )
    }

    override fun create(id: String, properties: V8Object): TabrisImageView {
        return TabrisImageView(scope.activity)
    }

    override fun postCreate(id: String, view: TabrisImageView) {
        super.postCreate(id, view)
        // Only the first TouchListenerHolder registered for this id gets the listener, and if none
        // exists nothing is forwarded. With no attacher, the touch counts as not consumed.
        scope.listenerRegistry.registry[id]?.filterIsInstance<TouchListenerHolder>()?.firstOrNull()
                ?.add(View.OnTouchListener { touchedView, event ->
                    view.attacher?.onTouch(touchedView, event) ?: false
                })
    }

    override fun listen(id: String, view: TabrisImageView, event: String, listen: Boolean) {
        super.listen(id, view, event, listen)
        // When script stops listening, the scale change listener is cleared.
        if (event == "zoom") {
            view.setOnScaleChangeListener(if (listen) ZoomListener(scope, view) else null)
        }
    }
}
