/*
 * Defines the contract shared by page views: title, image, backing view group and a set of actions
 * to run when a stack transition finishes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import java.util.EnumSet

interface Page {

    var transitionFinishAction: EnumSet<FinishAction>
    var title: String?
    var image: Drawable?

    val viewGroup: ViewGroup

    enum class FinishAction { NONE, HIDE_PAGE, REMOVE_PAGE, DESTROY_CHILDREN, SHOW }

    fun hasTransitionFinishAction(action: FinishAction): Boolean = transitionFinishAction.contains(action)
    /**
     * True when at least one of the given actions is pending.
     */
    fun hasAnyTransitionFinishActions(actions: EnumSet<FinishAction>): Boolean = transitionFinishAction.intersect(actions).isNotEmpty()
    fun setTransitionFinishAction(action: FinishAction) = setTransitionFinishActions(EnumSet.of(action))
    /**
     * Replaces the whole set rather than adding to it, so any earlier pending actions are dropped.
     */
    fun setTransitionFinishActions(actions: EnumSet<FinishAction>) {
        transitionFinishAction = actions
    }

}
