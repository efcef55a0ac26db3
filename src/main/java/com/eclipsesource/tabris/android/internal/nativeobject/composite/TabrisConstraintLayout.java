/*
 * Extends ConstraintLayout so that each child's layout parameters can name neighbours by widget id
 * strings, carry a requested size and give margins as percentages. Whenever a non-guideline child
 * is added, every child's parameters are recomputed: neighbour ids are resolved through the
 * scope's object registry into view ids, width and height are derived from the requested values,
 * and each percentage margin becomes a Guideline child tagged with the view it serves. Removing a
 * view also removes the guidelines tagged with it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.eclipsesource.tabris.android.ActivityScope;
import com.eclipsesource.tabris.android.R;

public class TabrisConstraintLayout extends ConstraintLayout {

  /**
   * Stays null when built by the inflation constructors, and then every neighbour reference
   * resolves to UNSET.
   */
  public ActivityScope scope;

  public TabrisConstraintLayout(Context context) {
    this(context, null);
  }

  @SuppressWarnings("WeakerAccess") // constructor required for inflation
  public TabrisConstraintLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TabrisConstraintLayout(ActivityScope scope) {
    super(scope.getActivity());
    this.scope = scope;
  }

  @Override
  public void onViewAdded(View child) {
    super.onViewAdded(child);
    // Guidelines are skipped because createGuideline calls addView during applyChildLayoutParams;
    // reacting to them would restart the pass from inside itself.
    if (!(child instanceof Guideline)) {
      applyChildLayoutParams();
    }
  }

  @Override
  public void onViewRemoved(View child) {
    super.onViewRemoved(child);
    if (!(child instanceof Guideline)) {
      removeGuidelines(child);
    }
  }

  public void removeGuidelines(View target) {
    // Walks backwards because removeView shifts the indices of later children.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View guideline = getChildAt(i);
      if (guideline instanceof Guideline && guideline.getTag(R.id.layout_guideline_target) == target) {
        // Clearing the tag means the detached guideline no longer holds the removed view.
        guideline.setTag(R.id.layout_guideline_target, null);
        removeView(guideline);
      }
    }
  }

  public void applyChildLayoutParams() {
    // n is read once, so guidelines that addView appends during this loop are not themselves
    // visited.
    for (int i = 0, n = getChildCount(); i < n; i++) {
      View child = getChildAt(i);
      ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
      if (layoutParams instanceof LayoutParams) {
        applyLayoutParams(child, (LayoutParams) layoutParams);
      }
    }
  }

  public void applyLayoutParams(View child, LayoutParams layoutParams) {
    // Neighbour links are rebuilt from the id strings on every pass, overwriting earlier values;
    // an id that cannot be resolved sets the link to UNSET.
    layoutParams.leftToRight = getNeighborResId(layoutParams.leftNeighborWidgetId);
    layoutParams.topToBottom = getNeighborResId(layoutParams.topNeighborWidgetId);
    layoutParams.rightToLeft = getNeighborResId(layoutParams.rightNeighborWidgetId);
    layoutParams.bottomToTop = getNeighborResId(layoutParams.bottomNeighborWidgetId);
    layoutParams.baselineToBaseline = getNeighborResId(layoutParams.baselineNeighborWidgetId);

    applyWidth(layoutParams);
    applyHeight(layoutParams);

    applyLeftMarginPercent(child, layoutParams);
    applyRightMarginPercent(child, layoutParams);
    applyTopMarginPercent(child, layoutParams);
    applyBottomMarginPercent(child, layoutParams);

    // validate makes ConstraintLayout recompute its derived constraint state from the fields just
    // assigned.
    layoutParams.validate();
  }

  private void applyWidth(LayoutParams layoutParams) {
    // 0 is ConstraintLayout's match-constraint size. It is kept when this layout's own params are
    // of this class with a non-negative target width. Otherwise, if this layout is WRAP_CONTENT
    // wide, the child wraps instead: targetWidth 0 under a WRAP_CONTENT width gives WRAP_CONTENT.
    if (layoutParams.targetWidth == 0) {
      ViewGroup.LayoutParams myParams = getLayoutParams();
      if (myParams instanceof LayoutParams && ((LayoutParams)myParams).targetWidth >= 0) {
        layoutParams.width = layoutParams.targetWidth;
      } else if (myParams != null && myParams.width == LayoutParams.WRAP_CONTENT) {
        layoutParams.width = LayoutParams.WRAP_CONTENT;
      } else {
        layoutParams.width = layoutParams.targetWidth;
      }
    } else if (layoutParams.targetWidth == LayoutParams.COLLAPSE) {
      // COLLAPSE maps to 1 pixel rather than 0, because 0 would mean match-constraint.
      layoutParams.width =  1;
    } else {
      layoutParams.width = layoutParams.targetWidth;
    }
  }

  private void applyHeight(LayoutParams layoutParams) {
    if (layoutParams.targetHeight == 0) {
      ViewGroup.LayoutParams myParams = getLayoutParams();
      if (myParams instanceof LayoutParams && ((LayoutParams)myParams).targetHeight >= 0) {
        layoutParams.height = layoutParams.targetHeight;
      } else if (myParams != null && myParams.height == LayoutParams.WRAP_CONTENT) {
        layoutParams.height = LayoutParams.WRAP_CONTENT;
      } else {
        layoutParams.height = layoutParams.targetHeight;
      }
    } else if (layoutParams.targetHeight == LayoutParams.COLLAPSE) {
      layoutParams.height = 1;
    } else {
      layoutParams.height = layoutParams.targetHeight;
    }
  }

  private void applyLeftMarginPercent(View child, LayoutParams layoutParams) {
    // A guideline is created only when leftToLeft does not already point at one, so repeated
    // passes reuse the earlier guideline instead of adding another.
    if (layoutParams.leftMarginPercent != 0 && !(findViewById(layoutParams.leftToLeft) instanceof Guideline)) {
      Guideline guideline = createGuideline(LayoutParams.VERTICAL, layoutParams.leftMarginPercent, child);
      layoutParams.leftToLeft = guideline.getId();
    }
  }

  private void applyRightMarginPercent(View child, LayoutParams layoutParams) {
    if (layoutParams.rightMarginPercent != 0 && !(findViewById(layoutParams.rightToRight) instanceof Guideline)) {
      Guideline guideline = createGuideline(LayoutParams.VERTICAL, layoutParams.rightMarginPercent, child);
      layoutParams.rightToRight = guideline.getId();
    }
  }

  private void applyTopMarginPercent(View child, LayoutParams layoutParams) {
    if (layoutParams.topMarginPercent != 0 && !(findViewById(layoutParams.topToTop) instanceof Guideline)) {
      Guideline guideline = createGuideline(LayoutParams.HORIZONTAL, layoutParams.topMarginPercent, child);
      layoutParams.topToTop = guideline.getId();
    }
  }

  private void applyBottomMarginPercent(View child, LayoutParams layoutParams) {
    if (layoutParams.bottomMarginPercent != 0 && !(findViewById(layoutParams.bottomToBottom) instanceof Guideline)) {
      Guideline guideline = createGuideline(LayoutParams.HORIZONTAL, layoutParams.bottomMarginPercent, child);
      layoutParams.bottomToBottom = guideline.getId();
    }
  }

  private Guideline createGuideline(int orientation, float marginPercent, View forView) {
    Guideline guideline = new Guideline(getContext());
    // A generated id is needed because constraints refer to the guideline by id.
    guideline.setId(View.generateViewId());
    // The tag links the guideline to its view so that removeGuidelines can find it.
    guideline.setTag(R.id.layout_guideline_target, forView);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.orientation = orientation;
    // guidePercent is a fraction of this layout's size, measured from its left or top edge: 0.25
    // places the line a quarter of the way across.
    layoutParams.guidePercent = marginPercent;
    addView(guideline, layoutParams);
    return guideline;
  }

  private int getNeighborResId(String reference) {
    if (reference != null && scope != null) {
      View view = scope.getObjectRegistry().findAny(reference);
      if (view != null) {
        return view.getId();
      }
    }
    // Returned when the reference is null, the scope is missing, or the registry has no view for
    // the reference.
    return LayoutParams.UNSET;
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
    // Wraps foreign params, such as those passed to addView from another layout class, so every
    // child carries this class's extra fields.
    return new LayoutParams(source);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
    return params instanceof LayoutParams;
  }

  public static class LayoutParams extends ConstraintLayout.LayoutParams {

    /** If targetWidth is set to this, then the actual width will be set to 1. */
    public static final int COLLAPSE = -3;

    /**
     * The requested size is kept apart from width and height, which applyWidth and applyHeight
     * rewrite on each pass.
     */
    public int targetWidth;
    public int targetHeight;

    public String leftNeighborWidgetId;
    public String topNeighborWidgetId;
    public String rightNeighborWidgetId;
    public String bottomNeighborWidgetId;
    public String baselineNeighborWidgetId;

    public float leftMarginPercent;
    public float topMarginPercent;
    public float rightMarginPercent;
    public float bottomMarginPercent;

    public LayoutParams(int width, int height) {
      super(width, height);
      this.targetWidth = width;
      this.targetHeight = height;
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
      // Reads the width and height that super has already copied from source.
      this.targetWidth = width;
      this.targetHeight = height;
    }
  }
}
