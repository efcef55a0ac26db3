/*
 * Combines a toolbar and a stack of pages into one layout, and keeps the toolbar's title, image
 * and navigation icon in step with the stack's top alive page. onFinishInflate binds the lateinit
 * toolbar and stack and installs their listeners, so it must run before any setter here is used.
 * Each stack change calls updateToolbar, which picks the navigation icon from the alive page
 * count, drawerActionVisible and navigationAction. A click on that icon either asks the remote
 * side for back navigation or opens the app drawer. On a configuration change the toolbar height
 * is read again from the theme and reported remotely in dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil

open class NavigationView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), Events.ActivityStateListener {

    lateinit var stack: StackLayout
    lateinit var toolbar: TabrisToolbar

    /**
     * Only a non-null scope is passed on to the stack and toolbar, so setting null leaves them
     * with their earlier scope.
     */
    var scope: ActivityScope? = null
        set (value) {
            field = value
            if (value != null) {
                stack.setScope(value)
                toolbar.setScope(value)
            }
        }

    var navigationAction: Action? = null
        set (value) {
            field = value
            updateToolbarNavigationIcon()
        }

    /**
     * Reads and writes the toolbar's visibility directly; hiding uses GONE, so the toolbar then
     * takes no layout space.
     */
    var toolbarVisible: Boolean
        get() {
            return toolbar.visibility == View.VISIBLE
        }
        set(value) {
            toolbar.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Redraws the toolbar from the current top page, so the menu icon appears or disappears at
     * once.
     */
    var drawerActionVisible: Boolean = false
        set(value) {
            field = value
            updateToolbar(stack.getTopPage())
        }

    val alivePagesCount: Int
        get() = stack.alivePagesCount

    var pageTransitionAnimated: Boolean
        get() = stack.pageTransitionAnimated
        set(value) {
            stack.pageTransitionAnimated = value
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbar = findViewById<TabrisToolbar>(R.id.navigation_view_toolbar).also {
            it.setNavigationOnClickListener(NavigationClickListener(this))
        }
        stack = findViewById<StackLayout>(R.id.navigation_view_stack).also {
            it.stackChangedListener = NavigationViewStackChangedListener(this)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            unconstrainWidthSpec(widthMeasureSpec),
            unconstrainHeightSpec(heightMeasureSpec)
        )
    }

    /**
     * Only CONFIGURATION is handled; every other activity state is ignored.
     */
    override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
        when (activityState) {
            ActivityState.CONFIGURATION -> return updateToolbarHeight()
            else -> return Unit
        }
    }

    /**
     * The height comes from the theme's actionBarSize, so after a configuration change the toolbar
     * follows the new value; it is set both as the minimum height and in the layout params.
     */
    private fun updateToolbarHeight() {
        val styledAttribute = ThemeUtil.getAttrResId(context, android.R.attr.actionBarSize)
        val height = context.resources.getDimensionPixelOffset(styledAttribute)
        toolbar.setMinimumHeight(height)
        toolbar.layoutParams.height = height
        toolbar.setTitleTextAppearance(context, R.style.Tabris_Toolbar_TextAppearance_Title)
        // The toolbar's stored titleColor is applied after the text appearance, so it is the last
        // title color set.
        toolbar.setTitleColor(toolbar.titleColor)
        scope?.remoteObject(this)?.notify("topToolbarHeightChanged", "topToolbarHeight", height.toDip(this))
    }

    /**
     * A null page clears the title and the title image.
     */
    open fun updateToolbar(page: Page?) {
        toolbar.title = page?.title
        toolbar.titleImageView.setImageDrawable(page?.image)
        updateToolbarNavigationIcon()
    }

    /**
     * With no navigationAction, the default click listener and a null content description are
     * restored. For example, 3 alive pages give the back icon; 1 alive page gives the menu icon
     * only when drawerActionVisible is true, and otherwise no icon.
     */
    private fun updateToolbarNavigationIcon() {
        if (navigationAction == null) {
            toolbar.setNavigationAction(null)
            toolbar.setNavigationOnClickListener(NavigationClickListener(this))
            toolbar.navigationContentDescription = null
            if (stack.alivePagesCount > 1) {
                toolbar.setNavigationIcon(ThemeUtil.getAttrResId(context, R.attr.mainToolbarBackNavigationIcon))
            } else {
                if (drawerActionVisible) {
                    toolbar.setNavigationIcon(ThemeUtil.getAttrResId(context, R.attr.mainToolbarMenuNavigationIcon))
                } else {
                    toolbar.setNavigationIcon(null)
                }
            }
        } else {
            toolbar.setNavigationAction(navigationAction)
        }
    }

    /**
     * Passes the enabled state on to the stack and the toolbar as well.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        stack.setEnabled(enabled)
        toolbar.setEnabled(enabled)
    }

    class NavigationViewStackChangedListener(
        private val navigationView: NavigationView
    ) : StackLayout.StackChangedListener {
        override fun pageAdded(page: Page) {
            navigationView.updateToolbar(page)
        }

        /**
         * When the page being removed is the alive top page, the toolbar shows the previous alive
         * page; otherwise it keeps showing the current alive top page.
         */
        override fun pageToBeRemoved(page: Page) {
            if (navigationView.stack.isAliveTopPage(page)) {
                navigationView.updateToolbar(navigationView.stack.getPreviousAlivePage(page))
            } else {
                navigationView.updateToolbar(navigationView.stack.aliveTopPage)
            }
        }
    }

    class NavigationClickListener(
        private val navigationView: NavigationView
    ) : View.OnClickListener {
        /**
         * Back navigation takes priority when more than one page is alive; with a single page the
         * drawer opens only if drawerActionVisible, and otherwise the click does nothing.
         */
        override fun onClick(v: View) {
            if (navigationView.alivePagesCount > 1) {
                navigationView.scope?.remoteObject(navigationView)?.notify("backNavigation")
            } else if (navigationView.drawerActionVisible) navigationView.scope?.tabrisView?.openAppDrawer()
        }
    }
}
