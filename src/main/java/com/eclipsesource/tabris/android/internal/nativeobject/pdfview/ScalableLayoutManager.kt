/*
 * Lays adapter items out as a vertical stack of rows whose heights are multiplied by a pinch-zoom
 * scale, and lets the user pan sideways once zoomed in. A RectF viewport holds the scaled content
 * bounds. onScale maps the viewport around the gesture focus and requests a layout.
 * onLayoutChildren then fills rows from firstPosition, starting at the viewport top. Vertical
 * scrolling adds rows at either end and then recycles the ones that left the screen. firstPosition
 * must stay equal to the adapter position of child 0 whenever children are added or removed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.roundToInt

class ScalableLayoutManager : RecyclerView.LayoutManager(), ScaleGestureDetector.OnScaleGestureListener {

  /**
   * Adapter position of the child at index 0; scrollUp decrements it when prepending, and
   * recycleInvisibleViews advances it past removed leading children.
   */
  private var firstPosition = 0
  /**
   * Its left and right edges set every row's horizontal bounds; updateViewportHeight refreshes top
   * and bottom from the laid-out children.
   */
  private val viewport = RectF()
  private val scaleMatrix = Matrix()
  /**
   * onScale rejects a step whose resulting scale would fall to or below scaleMin or rise above
   * scaleMax.
   */
  private val scaleMin = 1.0f / 3.0f
  private val scaleMax = 5.0f
  private val initialScale = 1.0f
  private var scale = initialScale
  /**
   * Pivot captured in onScaleBegin and reused for every onScale step of the same gesture.
   */
  private var focus = PointF()

  override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
    // When the item set changed, scale, position and viewport restart from their initial values.
    if (state.didStructureChange()) resetLayout()
    // Rows start at the smaller of viewport.top and paddingTop; e.g. viewport.top 40 with padding
    // 10 starts at 10.
    var top = viewport.top.coerceAtMost(paddingTop.toFloat())
    detachAndScrapAttachedViews(recycler)
    var i = 0
    // Fills only until a row's top reaches the view height; rows below are appended later by
    // scrollDown.
    while (firstPosition + i < state.itemCount && top < height) {
      val view = recycler.getViewForPosition(firstPosition + i)
      addView(view, i)
      measureChildWithMargins(view, 0, 0)
      // E.g. a measured height of 1000 at scale 1.5 with 8px top and bottom decorations gives
      // 1516.
      val bottom = top + getScaledHeightWithDecorations(view)
      layoutDecorated(view, getLeftInt(viewport), top.roundToInt(), getRightInt(viewport), bottom.roundToInt())
      top = bottom
      i++
    }
    updateViewportHeight()
  }

  private fun updateViewportHeight() {
    // With no children, top is kept and bottom collapses onto it, giving a zero-height viewport.
    viewport.top = getChildAt(0)?.let { getDecoratedTop(it).toFloat() } ?: viewport.top
    viewport.bottom = getChildAt(childCount - 1)?.let { getDecoratedBottom(it).toFloat() } ?: viewport.top
  }

  override fun canScrollVertically() = true

  override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
    val verticalScrolled = if (childCount == 0) {
      0
    } else if (dy < 0) {
      scrollUp(dy, recycler)
    } else if (dy > 0) {
      scrollDown(dy, state, recycler)
    } else {
      0
    }
    // After the offset, drop children now off screen, then re-derive the viewport's vertical
    // bounds from those that remain.
    recycleInvisibleViews(recycler)
    updateViewportHeight()
    return verticalScrolled
  }

  /**
   * dy is negative; each pass reveals the first child's part hidden above paddingTop, then
   * prepends the previous item so its bottom meets that child's top. E.g. dy -50 with the first
   * top at -20 and no padding scrolls 20, prepends a row and continues with the remaining 30.
   * Stops short at position 0, so it can return less than |dy|.
   */
  private fun scrollUp(dy: Int, recycler: RecyclerView.Recycler): Int {
    var consumed = 0
    while (consumed > dy) {
      val topView = getChildAt(0)!!
      val hiddenTop = (-getDecoratedTop(topView) + paddingTop).coerceAtLeast(0)
      val scrolled = (consumed - dy).coerceAtMost(hiddenTop)
      consumed -= scrolled
      offsetChildrenVertical(scrolled)
      if (firstPosition <= 0 || consumed <= dy) break
      firstPosition--
      val view = recycler.getViewForPosition(firstPosition)
      addView(view, 0)
      measureChildWithMargins(view, 0, 0)
      // topView is still the former first child, so the new row ends where that child begins.
      val top = getDecoratedTop(topView)
      val decoratedTop = top - getScaledHeightWithDecorations(view)
      layoutDecorated(view, getLeftInt(viewport), decoratedTop.roundToInt(), getRightInt(viewport), top)
    }
    return consumed
  }

  /**
   * Mirror of scrollUp for positive dy: it uncovers the last child below height minus
   * paddingBottom and appends the next adapter item beneath it until dy is consumed or items run
   * out.
   */
  private fun scrollDown(dy: Int, state: RecyclerView.State, recycler: RecyclerView.Recycler): Int {
    var consumed = 0
    while (consumed < dy) {
      val botView = getChildAt(childCount - 1)!!
      val hiddenBot = (getDecoratedBottom(botView) - height + paddingBottom).coerceAtLeast(0)
      val scrolled = (dy - consumed).coerceAtMost(hiddenBot)
      consumed += scrolled
      offsetChildrenVertical(-scrolled)
      if (consumed >= dy || state.itemCount <= firstPosition + childCount) break
      val view = recycler.getViewForPosition(firstPosition + childCount)
      val top = getDecoratedBottom(getChildAt(childCount - 1)!!)
      addView(view)
      measureChildWithMargins(view, 0, 0)
      val decoratedBot = top + getScaledHeightWithDecorations(view)
      layoutDecorated(view, getLeftInt(viewport), top, getRightInt(viewport), decoratedBot.roundToInt())
    }
    return consumed
  }

  private fun getScaledHeightWithDecorations(view: View) =
    view.measuredHeight.toFloat() * scale + getBottomDecorationHeight(view) + getTopDecorationHeight(view)

  /**
   * Swapping adapters resets scale, position and viewport.
   */
  override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) = resetLayout()

  /**
   * Removes children after the last visible one, then those before the first, going from high
   * index to low so the pending indices stay valid. If no child is visible, nothing is removed.
   */
  private fun recycleInvisibleViews(recycler: RecyclerView.Recycler) {
    val firstVisibleChildIndex = (0 until childCount).firstOrNull(::viewAtVisible)
    val lastVisibleChildIndex = (0 until childCount).reversed().firstOrNull(::viewAtVisible)
    if (firstVisibleChildIndex != null && lastVisibleChildIndex != null) {
      val removeIndexes = (childCount - 1 downTo lastVisibleChildIndex + 1) + (firstVisibleChildIndex - 1 downTo 0)
      removeIndexes.forEach { removeAndRecycleViewAt(it, recycler) }
      // The first visible index equals the number of leading rows removed; e.g. children at
      // positions 4 to 9 with index 2 first visible gives 6.
      firstPosition = if (childCount != 0) firstPosition + firstVisibleChildIndex else 0
    }
  }

  /**
   * A focused child counts as visible, so it is kept even when scrolled off screen.
   */
  private fun viewAtVisible(index: Int) = getChildAt(index)?.let {
    it.hasFocus() ||
    getDecoratedRight(it) >= 0 && getDecoratedLeft(it) <= width &&
    getDecoratedBottom(it) >= 0 && getDecoratedTop(it) <= height
  } ?: false

  /**
   * Scale is rounded to two decimals first, so 1.004 becomes 1.0 and does not enable horizontal
   * scrolling.
   */
  override fun canScrollHorizontally() = scale.roundScale() > initialScale

  override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
    when {
      childCount == 0 -> 0f
      // Clamps dx to the travel left before the viewport edge reaches the padding; e.g.
      // viewport.left -30 with no padding and dx -50 scrolls -30.
      dx < 0 -> (viewport.left - paddingLeft).coerceAtLeast(dx.toFloat())
      dx > 0 -> (viewport.right - width + paddingRight).coerceAtMost(dx.toFloat())
      else -> 0f
    }.let {
      // The viewport moves with the children so the next relayout keeps the pan.
      viewport.offset(-it, 0f)
      offsetChildrenHorizontal(-it.roundToInt())
      it.roundToInt()
    }

  override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
    val first = getChildAt(0)
    val last = getChildAt(childCount - 1)
    return if (childCount != 0 && state.itemCount != 0 && first != null && last != null) {
      // Reduces to the first child's position, i.e. rows above the attached ones.
      val scrolledFraction = 0.coerceAtLeast(getPosition(first).coerceAtMost(getPosition(last)))
      // Rows above multiplied by the attached rows' average height; e.g. position 3 with 4 rows
      // spanning 2000px gives 1500, and a first top of -120 yields offset 1620.
      val scrolledFractionPixels = scrolledFraction * (abs(getDecoratedBottom(last) - getDecoratedTop(first)).toFloat() / (abs(getPosition(first) - getPosition(last)) + 1))
      (paddingTop - getDecoratedTop(first) + scrolledFractionPixels).roundToInt()
    } else {
      0
    }
  }

  override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
    val first = getChildAt(0)
    val last = getChildAt(childCount - 1)
    return if (childCount != 0 && state.itemCount != 0 && first != null && last != null) {
      val totalPixels = (getDecoratedBottom(last) - getDecoratedTop(first)).toFloat()
      // Total scroll range is this average row height multiplied by itemCount.
      val pixelsPerPosition = totalPixels / (abs(getPosition(first) - getPosition(last)) + 1)
      (pixelsPerPosition * state.itemCount).roundToInt()
    } else {
      0
    }
  }

  override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
    val first = getChildAt(0)
    val last = getChildAt(childCount - 1)
    return if (childCount != 0 && state.itemCount != 0 && first != null && last != null) {
      val size = height - paddingTop - paddingBottom
      val contentSize = getDecoratedBottom(last) - getDecoratedTop(first)
      // Visible height capped at the attached content height, so short content reports a smaller
      // extent.
      size.coerceAtMost(contentSize)
    } else {
      0
    }
  }

  override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)

  /**
   * Viewport spans the padded width, from paddingTop to the full height; it does not request a
   * layout itself.
   */
  fun resetLayout() {
    scale = initialScale
    firstPosition = 0
    viewport.set(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), height.toFloat())
  }

  override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
    focus.x = detector.focusX
    focus.y = detector.focusY
    return true
  }

  /**
   * Applies each incremental factor about the stored focus. When zoomed in, the viewport is
   * shifted to cover paddingLeft through width minus paddingRight with no gap, and when zoomed out
   * it is centred. E.g. scale 4 times factor 1.5 gives 6, which is rejected. Returning false lets
   * ScaleGestureDetector keep accumulating movement.
   */
  override fun onScale(detector: ScaleGestureDetector): Boolean {
    val newScale = scale * detector.scaleFactor
    return if (newScale > scaleMin && newScale <= scaleMax) {
      scaleMatrix.setScale(detector.scaleFactor, detector.scaleFactor, focus.x, focus.y)
      scaleMatrix.mapRect(viewport)
      scale = newScale
      if (newScale > initialScale) {
        if (viewport.right < width - paddingRight) viewport.offset(width - paddingRight - viewport.right, 0f)
        if (viewport.left > paddingLeft) viewport.offset(-(viewport.left - paddingLeft), 0f)
      } else if (newScale < initialScale) {
        // E.g. width 1000 with a viewport 600 wide puts its left edge at 200.
        viewport.offsetTo(width / 2.0f - viewport.width() / 2.0f, viewport.top)
      }
      requestLayout()
      return true
    } else {
      false
    }
  }

  override fun onScaleEnd(detector: ScaleGestureDetector) = Unit

  private fun getLeftInt(rectF: RectF) = rectF.left.roundToInt()

  private fun getRightInt(rectF: RectF) = rectF.right.roundToInt()

  // rounds to two decimal places
  private fun Float.roundScale() = round(this * 100) / 100f

}
