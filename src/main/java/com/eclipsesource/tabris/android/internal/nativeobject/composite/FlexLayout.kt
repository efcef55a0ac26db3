/*
 * Lays out child views with Yoga flexbox. Each child is paired with a YogaNode held in childNodes
 * and attached under this layout's yogaNode, and the child's LayoutParams are copied onto that
 * node. Only the outermost FlexLayout runs Yoga, from onMeasure and onLayout, after turning its
 * measure specs into size limits; nested FlexLayouts share their nodes with that tree and read the
 * results. onLayout then walks the nodes, measuring and placing each view at its computed box, and
 * every removal path detaches the node before the platform drops the view.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.util.AttributeSet
import android.view.View
import android.view.View.MeasureSpec.AT_MOST
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.getMode
import android.view.View.MeasureSpec.getSize
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaMeasureFunction
import com.facebook.yoga.YogaMeasureMode
import com.facebook.yoga.YogaMeasureOutput
import com.facebook.yoga.YogaNode
import kotlin.math.roundToInt

internal fun flexLayout(scope: ActivityScope) = FlexLayout(scope)

open class FlexLayout(scope: ActivityScope) : ViewGroup(scope.activity) {

    private val compositeBehavior = CompositeBehavior(scope, this)
    // Maps each attached child view to its node; applyLayoutParams and the removal paths do
    // nothing for a view that has no entry here.
    private val childNodes = mutableMapOf<View, YogaNode>()
    // Root node of this layout, with this view as its data. A parent FlexLayout adopts this same
    // node as a child, so a single Yoga tree spans nested layouts.
    val yogaNode = createYogaNode(this)

    var flexDirection: FlexDirection?
        get() = FlexDirection.find(yogaNode.flexDirection)
        set(flexDirection) = yogaNode.setFlexDirection(flexDirection?.yoga)

    var flexWrap: FlexWrap?
        get() = FlexWrap.find(yogaNode.wrap)
        set(flexWrap) = yogaNode.setWrap(flexWrap?.yoga)

    var justify: Justify?
        get() = Justify.find(yogaNode.justifyContent)
        set(justify) = yogaNode.setJustifyContent(justify?.yoga)

    var alignItems: AlignItems?
        get() = AlignItems.find(yogaNode.alignItems)
        set(alignItems) = yogaNode.setAlignItems(alignItems?.yoga)

    var alignContent: AlignContent?
        get() = AlignContent.find(yogaNode.alignContent)
        set(alignContent) = yogaNode.setAlignContent(alignContent?.yoga)

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // Yoga does not allow a node with a measure function to have children, so the function is
        // dropped before the first child is attached; until then an empty layout is measured as 0
        // by 0 through ViewMeasureFunction.
        yogaNode.setMeasureFunction(null)
        // super.addView swaps params that fail checkLayoutParams for a default LayoutParams, so
        // the cast in applyLayoutParams holds once this call returns.
        super.addView(child, index, params)
        // A nested FlexLayout brings its own node together with its subtree, a view still in the
        // map reuses its node, and any other view gets a fresh leaf node.
        val childNode = if (child is FlexLayout) {
            child.yogaNode
        } else if (childNodes.containsKey(child)) {
            requireNotNull(childNodes[child])
        } else {
            createYogaNode(child)
        }
        // The node is registered first, so the child's params (defaults unless set before) reach
        // the new node.
        childNodes[child] = childNode
        applyLayoutParams(child)
        yogaNode.addChildAt(childNode, yogaNode.childCount)
    }

    private fun createYogaNode(view: View): YogaNode {
        return YogaNode.create().apply {
            data = view
            setMeasureFunction(ViewMeasureFunction())
        }
    }

    // Copies every LayoutParams field onto the view's node and marks the node dirty so the next
    // calculateLayout picks up the change; call it again after changing a child's params. A view
    // without a node is skipped, but its params must still be LayoutParams or the cast throws.
    fun applyLayoutParams(view: View) {
        val params = view.layoutParams as LayoutParams
        childNodes[view]?.also { node ->
            node.flexGrow = params.flexGrow
            node.flexShrink = params.flexShrink
            node.aspectRatio = params.aspectRatio
            node.alignSelf = params.alignSelf.yoga
            node.positionType = params.positionType.yoga
            node.setFlexBasis(params.flexBasis)
            node.setMargin(params.margin)
            node.setPosition(params.position)
            node.setFlexWidth(params.flexWidth)
            node.setFlexHeight(params.flexHeight)
            node.setMinWidth(params.minWidth)
            node.setMinHeight(params.minHeight)
            node.setMaxWidth(params.maxWidth)
            node.setMaxHeight(params.maxHeight)
            node.dirty()
        }
    }

    override fun onViewAdded(view: View) {
        super.onViewAdded(view)
        compositeBehavior.onViewAdded(view)
    }

    override fun onViewRemoved(view: View) {
        super.onViewRemoved(view)
        compositeBehavior.onViewRemoved(view)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        compositeBehavior.updateEnablement()
    }

    override fun removeView(view: View) {
        removeViewFromYogaTree(view, inLayout = false)
        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        removeViewFromYogaTree(getChildAt(index), inLayout = false)
        super.removeViewAt(index)
    }

    override fun removeViewInLayout(view: View) {
        removeViewFromYogaTree(view, inLayout = true)
        super.removeViewInLayout(view)
    }

    override fun removeViews(start: Int, count: Int) {
        // Nodes are detached before super runs, because afterwards getChildAt(i) no longer returns
        // the views being removed.
        for (i in start until start + count) {
            removeViewFromYogaTree(getChildAt(i), inLayout = false)
        }
        super.removeViews(start, count)
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        for (i in start until start + count) {
            removeViewFromYogaTree(getChildAt(i), inLayout = true)
        }
        super.removeViewsInLayout(start, count)
    }

    override fun removeAllViews() {
        childrenReversed().forEach { removeViewFromYogaTree(it, inLayout = false) }
        super.removeAllViews()
    }

    override fun removeAllViewsInLayout() {
        childrenReversed().forEach { removeViewFromYogaTree(it, inLayout = false) }
        super.removeAllViewsInLayout()
    }

    fun YogaNode.iterator(): MutableIterator<YogaNode> = object : MutableIterator<YogaNode> {

        private var index = 0

        override fun hasNext() = index < childCount

        override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()

        override fun remove() {
            removeViewAt(--index)
        }

    }

    fun YogaNode.getChildren() = object : Sequence<YogaNode> {
        // The member extension iterator needs this FlexLayout as its dispatch receiver, hence run,
        // and the label picks the node rather than the Sequence.
        override fun iterator() = this@FlexLayout.run { this@getChildren.iterator() }
    }

    private fun removeViewFromYogaTree(view: View, inLayout: Boolean) {
        val node = childNodes[view]
        if (node != null) {
            // The node is found in its owner by identity and removed at that index; a node with no
            // owner is skipped.
            node.owner?.also { it.removeChildAt(it.getChildren().indexOfFirst { it == node }) }
            // Clearing data leaves no reference to the removed view on a node that may still be
            // held elsewhere. A nested FlexLayout keeps its own node, and the data on it, for reuse.
            if (view !is FlexLayout) {
                node.data = null
            }
            childNodes.remove(view)
            // A removal during a layout pass recomputes this layout's tree at once, with only the
            // size limits already set on the node.
            if (inLayout) {
                yogaNode.calculateLayout(Float.NaN, Float.NaN)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only the outermost FlexLayout computes the tree, using its final bounds as exact sizes;
        // a nested one uses the numbers its ancestor already wrote into the shared nodes.
        if (parent !is FlexLayout) {
            calculateLayout(
                makeMeasureSpec(r - l, EXACTLY),
                makeMeasureSpec(b - t, EXACTLY)
            )
        }
        applyLayoutRecursive(yogaNode, 0f, 0f)
    }

    // Yoga positions are relative to the parent node, so the offsets add up down the tree. For
    // example, a node at layoutX 10.4 and layoutY 20.6, sized 100.5 by 40, is measured at exactly
    // 101 by 40 and laid out at 10, 21, 111, 61.
    private fun applyLayoutRecursive(node: YogaNode, xOffset: Float, yOffset: Float) {
        val view = node.data as View
        if (view != this) {
            if (view.visibility == GONE) return
            view.measure(
                makeMeasureSpec(node.layoutWidth.roundToInt(), EXACTLY),
                makeMeasureSpec(node.layoutHeight.roundToInt(), EXACTLY)
            )
            (node.layoutX + xOffset).roundToInt().also { x ->
                (node.layoutY + yOffset).roundToInt().also { y ->
                    view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
                }
            }
        }
        node.getChildren().forEach {
          when {
              this == view -> applyLayoutRecursive(it, xOffset, yOffset)
              view is FlexLayout -> Unit /* A nested FlexLayout lays out its own children */
              else -> applyLayoutRecursive(it, node.layoutX + xOffset, node.layoutY + yOffset)
          }
        }
    }

    // Reports the node's computed size rounded to whole pixels; in a nested layout that size comes
    // from the ancestor's last calculateLayout.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (parent !is FlexLayout) {
            calculateLayout(widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(
            yogaNode.layoutWidth.roundToInt(),
            yogaNode.layoutHeight.roundToInt()
        )
    }

    // Turns the measure specs into limits on the root node: AT_MOST sets a maximum and EXACTLY a
    // fixed size, while UNSPECIFIED sets nothing. For example, a width of EXACTLY 720 and a height
    // of AT_MOST 1280 give width 720 and max height 1280 before Yoga runs.
    private fun calculateLayout(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthSize = getSize(widthMeasureSpec)
        val heightSize = getSize(heightMeasureSpec)

        when (getMode(widthMeasureSpec)) {
            AT_MOST -> yogaNode.setMaxWidth(widthSize.toFloat())
            EXACTLY -> yogaNode.setWidth(widthSize.toFloat())
        }

        when (getMode(heightMeasureSpec)) {
            AT_MOST -> yogaNode.setMaxHeight(heightSize.toFloat())
            EXACTLY -> yogaNode.setHeight(heightSize.toFloat())
        }

        yogaNode.calculateLayout(Float.NaN, Float.NaN)
    }

    override fun generateLayoutParams(attrs: AttributeSet) = LayoutParams()

    override fun generateDefaultLayoutParams() = LayoutParams()

    // Params of any other type are replaced by defaults, so their fields, width and height
    // included, are not carried over.
    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = LayoutParams()

    override fun checkLayoutParams(p: ViewGroup.LayoutParams) = p is LayoutParams

    class ViewMeasureFunction : YogaMeasureFunction {

        override fun measure(
            node: YogaNode,
            width: Float,
            widthMode: YogaMeasureMode,
            height: Float,
            heightMode: YogaMeasureMode
        ) = (node.data as View).run {
            if (this is FlexLayout) {
                YogaMeasureOutput.make(0, 0)
            } else {
                // Yoga's float size is cut to whole pixels; in undefined mode the size is NaN,
                // which toInt turns into 0 and which UNSPECIFIED then ignores.
                measure(
                    makeMeasureSpec(width.toInt(), toMeasureSpec(widthMode)),
                    makeMeasureSpec(height.toInt(), toMeasureSpec(heightMode))
                )
                YogaMeasureOutput.make(measuredWidth, measuredHeight)
            }
        }

        private fun toMeasureSpec(mode: YogaMeasureMode): Int {
            return when (mode) {
                // UNSPECIFIED lets the view choose its own size.
                YogaMeasureMode.UNDEFINED -> UNSPECIFIED
                YogaMeasureMode.EXACTLY -> EXACTLY
                YogaMeasureMode.AT_MOST -> AT_MOST
            }
        }

    }

    // Per-child flex settings that applyLayoutParams copies onto the child's node: grow 0, shrink
    // 1, and auto basis and sizes by default, while the platform width and height stay
    // WRAP_CONTENT.
    data class LayoutParams(
        var flexGrow: Float = 0.0f,
        var flexShrink: Float = 1.0f,
        var flexBasis: FlexValue = FlexAuto,
        var aspectRatio: Float = Float.NaN,
        var alignSelf: AlignSelf = AlignSelf.AUTO,
        var positionType: FlexPositionType = FlexPositionType.RELATIVE,
        var position: Map<YogaEdge, FlexValue> = emptyMap(),
        var margin: Map<YogaEdge, FlexValue> = emptyMap(),
        var flexWidth: FlexValue = FlexAuto,
        var minWidth: FlexValue = FlexAuto,
        var maxWidth: FlexValue = FlexAuto,
        var flexHeight: FlexValue = FlexAuto,
        var minHeight: FlexValue = FlexAuto,
        var maxHeight: FlexValue = FlexAuto
    ) : ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

}
