/*
 * Registers the "tabris.ProgressBar" type, creates ProgressBar views on the scope's activity, and
 * adds the five ProgressBar properties to those inherited from ViewHandler.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class ProgressBarHandler(private val scope: ActivityScope) : ViewHandler<ProgressBar>(scope) {

    override val type = "tabris.ProgressBar"

    /**
     * Being lazy, the list reads super.properties on first access rather than during construction.
     */
    override val properties: List<Property<*, *>> by lazy {
        super.properties + listOf(
            MaximumProperty,
            MinimumProperty,
            StateProperty,
            TintColorProperty,
            SelectionProperty,
        )
    }

    override fun create(id: String, properties: V8Object) = ProgressBar(scope.activity)
}
