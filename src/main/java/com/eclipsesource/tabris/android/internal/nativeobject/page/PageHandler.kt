/*
 * Creates and destroys tabris.Page views for the JavaScript bridge and picks a flex or a composite
 * page from the creation properties. Destruction depends on the parent. A page inside a
 * StackLayout is removed through the stack with remove and destroy-children actions. Any other
 * page has its children destroyed through the bridge right away.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.StackLayout
import com.eclipsesource.v8.V8Object
import java.util.EnumSet

internal open class PageHandler(
    private val scope: ActivityScope
) : CompositeHandler<ViewGroup>(scope) {
    override val type = "tabris.Page"

    /**
     * Inherits the composite properties except layoutData, then adds title and image. The lazy
     * delegate defers reading super.properties until first access.
     */
    override val properties: List<Property<*, *>> by lazy {
        super.properties.filter { it.name != "layoutData" } +
            listOf(TitleProperty, ImageProperty(scope))
    }

    override fun create(id: String, properties: V8Object): ViewGroup {
        // Reads layout.display from the creation properties. A missing layout object, a missing
        // display or any value other than "flex" yields a CompositePage.
        val layout = properties.getObjectOrNull("layout")?.getStringOrNull("display")
        return if (layout == "flex") flexLayoutPage(scope) else CompositePage(scope)
    }

    override fun destroy(page: ViewGroup) {
        val parent = page.parent
        if (parent is StackLayout) {
            // Children of a StackLayout are expected to be Page instances, and this cast throws
            // otherwise.
            page as Page
            // a removal is already pending: let it destroy the children as well
            if (page.hasTransitionFinishAction(Page.FinishAction.REMOVE_PAGE)) {
                // Because the set is replaced, other queued actions such as HIDE_PAGE are dropped.
                page.setTransitionFinishActions(EnumSet.of(
                    Page.FinishAction.REMOVE_PAGE,
                    Page.FinishAction.DESTROY_CHILDREN
                ))
            } else {
                // Nothing is queued yet, so the stack is asked to remove the page with both
                // removal and child destruction requested.
                parent.removePage(page, EnumSet.of(
                    Page.FinishAction.REMOVE_PAGE,
                    Page.FinishAction.DESTROY_CHILDREN
                ))
            }
        } else {
            // Outside a StackLayout the children are destroyed immediately.
            destroyChildren(page)
        }
    }

    private fun destroyChildren(page: ViewGroup) {
        // Each child is destroyed through the bridge, in reverse child order.
        page.childrenReversed().forEach { scope.bridge.destroy(it) }
    }

}
