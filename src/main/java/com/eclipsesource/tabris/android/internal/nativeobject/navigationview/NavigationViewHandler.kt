/*
 * Creates and destroys NavigationView objects of type "tabris.NavigationView" and adds their
 * properties to those of the base view handler. Each created view is inflated from a layout, given
 * the activity scope, and registered for activity state changes until it is destroyed. The back
 * key listener is created when the registry holds no NavigationView yet. It is removed when the
 * registry holds exactly one. While registered, that listener sends back navigation to every
 * registered navigation view that has more than one alive page.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.view.KeyEvent
import android.view.LayoutInflater
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class NavigationViewHandler(private val scope: ActivityScope) : ViewHandler<NavigationView>(scope) {

    override val type = "tabris.NavigationView"

    override val properties: List<Property<*, *>> by lazy {
        super.properties + listOf(
            ChildrenProperty(scope),
            DrawerActionVisibleProperty,
            PageAnimationProperty,
            ToolbarVisibleProperty,
            ToolbarColorProperty,
            TitleTextColorProperty,
            ActionColorProperty,
            ActionTextColorProperty,
            ToolbarHeightProperty
        )
    }

    internal var backKeyEventListener: BackKeyEventListener? = null

    override fun create(id: String, properties: V8Object): NavigationView {
        // the back key listener is shared and registered only for the first navigation view
        if (scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<NavigationView>().isEmpty()) {
            backKeyEventListener = BackKeyEventListener(scope)
                .apply { scope.events.addKeyDownListener(this) }
        }
        // The view is inflated without a parent, and its scope is set after inflation, so the
        // scope setter can pass it to the toolbar and stack already bound in onFinishInflate.
        return LayoutInflater.from(scope.activity)
            .inflate(R.layout.navigation_view, null)
            .let { (it as NavigationView).apply { scope = this@NavigationViewHandler.scope } }
            .also { scope.events.addActivityStateListener(it) }
    }

    override fun destroy(view: NavigationView) {
        scope.events.removeActivityStateListener(view)
        // A count of one is taken to mean that this view is the last navigation view left, so the
        // shared back key listener is unregistered.
        if (scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<NavigationView>().size == 1) {
            backKeyEventListener?.let { scope.events.removeKeyDownListener(it) }
        }
        super.destroy(view)
    }

    class BackKeyEventListener(private val scope: Scope) : Events.KeyDownListener {
        override val keyDownPriority = Events.KeyDownListener.Priority.NORMAL

        /**
         * Every registered navigation view with more than one alive page is notified, not just the
         * first. For example, views with 3 and 1 alive pages: only the first is notified and true
         * is returned. If none qualifies, false lets the key event go on.
         */
        override fun onKeyDown(keyEvent: KeyEvent): Boolean {
            var consumed = false
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<NavigationView>().forEach {
                    if (it.alivePagesCount > 1) {
                        consumed = true
                        scope.remoteObject(it)?.notify("backNavigation")
                    }
                }
            }
            return consumed
        }
    }
}
