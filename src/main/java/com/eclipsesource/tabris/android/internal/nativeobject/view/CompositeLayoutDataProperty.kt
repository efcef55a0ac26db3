/*
 * Turns a JavaScript layoutData object into TabrisConstraintLayout.LayoutParams for a view. The
 * edges, baseline, size and centering are filled in a fixed order. The result goes to a
 * TabrisConstraintLayout parent, is stored back on the view, and nested Composites then reapply
 * their children's params. Each edge value is either a plain number, meaning an offset from the
 * parent, or an array: its first element is a neighbor id or a percentage, and its second is an
 * offset.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.composite.TabrisConstraintLayout
import com.eclipsesource.tabris.android.internal.nativeobject.composite.TabrisConstraintLayout.LayoutParams
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewTreeVisitor
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewTreeVisitor.ViewTypeVisitor
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import kotlin.math.abs
import kotlin.math.roundToInt

object CompositeLayoutDataProperty : V8ObjectProperty<View>("layoutData") {

  /**
   * A null object, or a view whose params are not TabrisConstraintLayout.LayoutParams, leaves the
   * current layout untouched.
   */
  override fun set(view: View, layoutData: V8Object?) {
    if (layoutData != null && view.layoutParams is TabrisConstraintLayout.LayoutParams) {
      applyCompositeLayoutData(view, layoutData)
    }
  }

  private fun applyCompositeLayoutData(view: View, layoutData: V8Object) {
    val layoutParams = view.layoutParams as TabrisConstraintLayout.LayoutParams
    applyLeft(layoutParams, layoutData.getOrNull("left"), view)
    applyRight(layoutParams, layoutData.getOrNull("right"), view)
    applyTop(layoutParams, layoutData.getOrNull("top"), view)
    applyBottom(layoutParams, layoutData.getOrNull("bottom"), view)
    applyBaseline(layoutParams, layoutData.getStringOrNull("baseline"))
    // Width and height must run after the four edges because they read the constraints those calls
    // set; centering runs last and overrides the edge constraints and margins on its axis.
    applyWidth(layoutParams, layoutData, view)
    applyHeight(layoutParams, layoutData, view)
    // The zero-size rule has already run at this point, so centerX with no left or right keeps a
    // missing width at WRAP_CONTENT.
    applyCenterX(layoutParams, layoutData, view)
    applyCenterY(layoutParams, layoutData, view)
    updateParent(view, layoutParams)
    view.layoutParams = layoutParams
    refreshChildComposites(view)
  }

  /**
   * Only a TabrisConstraintLayout parent is updated; for any other parent or a detached view the
   * params are just stored.
   */
  private fun updateParent(view: View, layoutParams: LayoutParams) {
    (view.parent as? TabrisConstraintLayout)?.let { parent ->
      parent.removeGuidelines(view)
      parent.applyLayoutParams(view, layoutParams)
    }
  }

  /**
   * Only a Composite view starts this walk; every Composite that ViewTreeVisitor reaches calls
   * applyChildLayoutParams.
   */
  private fun refreshChildComposites(view: View) {
    if (view is Composite) {
      ViewTreeVisitor.accept(view, object : ViewTypeVisitor<Composite>(Composite::class.java) {
        override fun doVisit(composite: Composite) {
          composite.applyChildLayoutParams()
        }
      })
    }
  }

  private fun applyWidth(layoutParams: LayoutParams, layoutData: V8Object, view: View) {
    layoutParams.targetWidth = getDimension(layoutData, "width", view)
    // With no explicit width, a width of 0 is used when both the left and the right edge are
    // bound (to the parent, a neighbor or a percentage), so the size comes from the constraints
    // and not from wrap content.
    if (layoutParams.targetWidth < 0 && layoutParams.targetWidth != LayoutParams.COLLAPSE &&
      (layoutParams.leftToLeft == 0 || layoutParams.leftNeighborWidgetId != null || layoutParams.leftMarginPercent != 0f) &&
      (layoutParams.rightToRight == 0 || layoutParams.rightNeighborWidgetId != null || layoutParams.rightMarginPercent != 0f)
    ) {
      // leftToLeft == 0 is the PARENT_ID check, and COLLAPSE is excluded so an explicit zero size
      // is kept.
      layoutParams.targetWidth = 0
    }
  }

  private fun applyHeight(layoutParams: LayoutParams, layoutData: V8Object, view: View) {
    layoutParams.targetHeight = getDimension(layoutData, "height", view)
    // Same rule as for width: with no explicit height and both vertical edges bound, 0 is used in
    // place of wrap content.
    if (layoutParams.targetHeight < 0 && layoutParams.targetHeight != LayoutParams.COLLAPSE &&
      (layoutParams.topToTop == 0 || layoutParams.topNeighborWidgetId != null || layoutParams.topMarginPercent != 0f) &&
      (layoutParams.bottomToBottom == 0 || layoutParams.bottomNeighborWidgetId != null || layoutParams.bottomMarginPercent != 0f)
    ) {
      layoutParams.targetHeight = 0
    }
  }

  /**
   * Returns the toPixel value rounded to the nearest Int, COLLAPSE for an explicit 0, or
   * WRAP_CONTENT when the key is absent.
   */
  private fun getDimension(layoutData: V8Object, property: String, view: View): Int {
    return if (layoutData.contains(property)) {
      val double = layoutData.getDouble(property)
      // a size of zero is marked with -3
      if (double == 0.0) LayoutParams.COLLAPSE else double.toPixel(view).roundToInt()
    } else {
      ViewGroup.LayoutParams.WRAP_CONTENT
    }
  }

  /**
   * Every edge field is overwritten, so an edge missing from layoutData clears any earlier
   * neighbor, parent binding, margin and percentage.
   */
  private fun applyLeft(layoutParams: LayoutParams, data: Any?, view: View) {
    layoutParams.leftNeighborWidgetId = getNeighborWidgetId(data)
    layoutParams.leftToLeft = getParentResId(data)
    layoutParams.leftMargin = getMarginPixel(data, view)
    layoutParams.leftMarginPercent = getMarginPercent(data)
  }

  private fun applyTop(layoutParams: LayoutParams, data: Any?, view: View) {
    layoutParams.topNeighborWidgetId = getNeighborWidgetId(data)
    layoutParams.topToTop = getParentResId(data)
    layoutParams.topMargin = getMarginPixel(data, view)
    layoutParams.topMarginPercent = getMarginPercent(data)
  }

  private fun applyRight(layoutParams: LayoutParams, data: Any?, view: View) {
    layoutParams.rightNeighborWidgetId = getNeighborWidgetId(data)
    layoutParams.rightToRight = getParentResId(data)
    layoutParams.rightMargin = getMarginPixel(data, view)
    // Right and bottom percentages are turned into a position from the opposite side: 25 becomes
    // 0.25 and then 0.75, while 0 stays 0 so it still means no percentage.
    layoutParams.rightMarginPercent = invertMarginPercent(getMarginPercent(data))
  }

  private fun applyBottom(layoutParams: LayoutParams, data: Any?, view: View) {
    layoutParams.bottomNeighborWidgetId = getNeighborWidgetId(data)
    layoutParams.bottomToBottom = getParentResId(data)
    layoutParams.bottomMargin = getMarginPixel(data, view)
    layoutParams.bottomMarginPercent = invertMarginPercent(getMarginPercent(data))
  }

  private fun getNeighborWidgetId(data: Any?): String? {
    // Only an array whose first element is a string yields a neighbor id; numbers, empty arrays
    // and null give null.
    return ((data as? V8Array)?.takeIf { it.length() > 0 }?.get(0) as? CharSequence)?.toString()
  }

  /**
   * A plain number binds the edge to the parent, while an array does so only when its first
   * element is the number 0: [0, 8] is parent-bound, but [50, 8] and ['#a', 8] are not.
   */
  private fun getParentResId(data: Any?): Int {
    return when (data) {
      is Number -> ConstraintLayout.LayoutParams.PARENT_ID
      is V8Array -> if (data.length() >= 1 && (data[0] as? Number)?.toInt() == 0) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
      else -> ConstraintLayout.LayoutParams.UNSET
    }
  }

  /**
   * A number is itself the offset, an array uses its second element, and anything else gives 0; 8
   * and [50, 8] give the same pixels.
   */
  private fun getMarginPixel(data: Any?, view: View): Int {
    return when (data) {
      is Number -> data.toFloat()
      is V8Array -> if (data.length() >= 2) (data[1] as? Number)?.toFloat() ?: 0f else 0f
      else -> 0f
    }.toPixel(view).roundToInt()
  }

  /**
   * A numeric first element is divided by 100, so [50, 8] gives 0.5 and [0, 8] gives 0; a string
   * neighbor id gives 0.
   */
  private fun getMarginPercent(data: Any?): Float {
    return if (data is V8Array && data.length() >= 1) {
      (data[0] as? Number)?.toFloat()?.div(100) ?: 0f
    } else {
      0f
    }
  }

  private fun invertMarginPercent(percent: Float): Float {
    return if (percent == 0f) 0f else abs(percent - 1)
  }

  private fun applyBaseline(layoutParams: LayoutParams, layoutData: String?) {
    layoutParams.baselineNeighborWidgetId = layoutData
  }

  private fun applyCenterX(layoutParams: LayoutParams, layoutData: V8Object, view: View) {
    if (layoutData.contains("centerX")) {
      // Doubled because, with both sides bound to the parent, an extra margin on one side moves
      // the center by half of it: if the value converts to p pixels, the left margin becomes 2p
      // and the center moves right by p; a negative value puts 2p on the right.
      val margin = getMarginPixel(layoutData["centerX"], view) * 2
      layoutParams.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
      layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.leftMargin = if (margin > 0) margin else 0
      layoutParams.rightMargin = if (margin < 0) -margin else 0
    }
  }

  private fun applyCenterY(layoutParams: LayoutParams, layoutData: V8Object, view: View) {
    if (layoutData.contains("centerY")) {
      // Same as centerX on the vertical axis: a positive doubled offset goes to the top margin and
      // a negative one to the bottom margin.
      val margin = getMarginPixel(layoutData["centerY"], view) * 2
      layoutParams.matchConstraintDefaultHeight = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP
      layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
      layoutParams.topMargin = if (margin > 0) margin else 0
      layoutParams.bottomMargin = if (margin < 0) -margin else 0
    }
  }

}
