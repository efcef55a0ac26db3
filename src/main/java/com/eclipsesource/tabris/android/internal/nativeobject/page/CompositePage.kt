/*
 * A page backed by a plain composite container. It also carries the page state that the image
 * property and the page handler read and change: title, image and the set of actions pending for
 * the end of a stack transition.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil
import java.util.EnumSet

internal class CompositePage(scope: ActivityScope) : Composite(scope), Page {
    override var title: String? = null
    override var image: Drawable? = null
    /**
     * The page is its own view group, so code holding a Page can reach the view.
     */
    override val viewGroup: ViewGroup = this

    /**
     * Starts with NONE only, so hasTransitionFinishAction reports false for every real action.
     */
    override var transitionFinishAction: EnumSet<Page.FinishAction> = EnumSet.of(Page.FinishAction.NONE)

    init {
        // The background is resolved from the theme's windowBackground attribute when the page is
        // constructed.
        setBackgroundResource(ThemeUtil.getAttrResId(context, android.R.attr.windowBackground))
    }
}
