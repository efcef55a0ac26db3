package com.eclipsesource.tabris.android.internal.nativeobject.activityindicator

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object
import com.google.android.material.progressindicator.CircularProgressIndicator

open class ActivityIndicatorHandler(private val scope: ActivityScope) : ViewHandler<CircularProgressIndicator>(scope) {

    override val type = "tabris.ActivityIndicator"

    override val properties: List<Property<*, *>> by lazy {
        super.properties + TintColorProperty
    }

    override fun create(id: String, properties: V8Object) =
        CircularProgressIndicator(scope.activity).apply {
            isIndeterminate = true
            // The indicator (a final class) measures to its indicator size, so the fixed size that
            // its layout gives becomes that size, the largest circle that fits, laid out anew once
            // this layout is done.
            addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val size = minOf(layoutParams.width - paddingLeft - paddingRight,
                    layoutParams.height - paddingTop - paddingBottom) - 2 * indicatorInset
                // Sizes below twice the track thickness are skipped, and the equality check stops
                // each layout from starting another.
                if (size >= 2 * trackThickness && size != indicatorSize) {
                    indicatorSize = size
                    post { requestLayout() }
                }
            }
        }
}
