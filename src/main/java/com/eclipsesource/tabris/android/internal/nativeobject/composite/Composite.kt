/*
 * A ConstraintLayout-based container that changes its measure specs before measuring and passes
 * child and enablement changes to a CompositeBehavior. An empty composite with wrap_content
 * collapses to zero in that dimension. A composite with children collapses only when its target
 * size is COLLAPSE. Adds, removals and setEnabled first run the superclass, then the behavior.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.tabrisParams
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec

open class Composite : TabrisConstraintLayout {

    /**
     * An EXACTLY spec of 0 pixels, which forces the measured width or height to zero.
     */
    private val zeroSizeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)

    private var compositeBehavior: CompositeBehavior? = null

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Only this constructor sets a behavior, and it defaults to a new CompositeBehavior bound to
     * this view. Views built with the Context constructor keep it null, so the forwarding calls
     * below do nothing for them.
     */
    constructor(scope: ActivityScope, behavior: CompositeBehavior? = null) : this(scope.activity) {
        this.scope = scope
        compositeBehavior = behavior ?: CompositeBehavior(scope, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var ownWidthMeasureSpec = widthMeasureSpec
        var ownHeightMeasureSpec = heightMeasureSpec
        // In case we have a tabrisConstraintParams, and we do NOT have any children, check if the client has
        // requested a "wrap_content" and adjust the provided measureSpec
        if (layoutParams is TabrisConstraintLayout.LayoutParams) {
            if (this.childCount == 0) {
                if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Example: an empty composite with wrap_content width is measured as exactly 0
                    // wide, whatever width the parent offers.
                    ownWidthMeasureSpec = zeroSizeSpec
                }
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ownHeightMeasureSpec = zeroSizeSpec
                }
            } else {
                // With children, a target size of -3 also collapses the measureSpec
                if (tabrisParams?.targetWidth == TabrisConstraintLayout.LayoutParams.COLLAPSE) {
                    ownWidthMeasureSpec = zeroSizeSpec
                }
                if (tabrisParams?.targetHeight == TabrisConstraintLayout.LayoutParams.COLLAPSE) {
                    ownHeightMeasureSpec = zeroSizeSpec
                }
            }
        }
        // Every spec, whether adjusted or passed through, goes through unconstrainWidthSpec and
        // unconstrainHeightSpec before ConstraintLayout measures.
        super.onMeasure(
            this.unconstrainWidthSpec(ownWidthMeasureSpec),
            this.unconstrainHeightSpec(ownHeightMeasureSpec)
        )
    }

    override fun onViewAdded(view: View) {
        super.onViewAdded(view)
        compositeBehavior?.onViewAdded(view)
    }

    override fun onViewRemoved(view: View) {
        super.onViewRemoved(view)
        compositeBehavior?.onViewRemoved(view)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The behavior is null while the superclass constructor runs, so any early setEnabled call
        // skips this step.
        compositeBehavior?.updateEnablement()
    }
}
