package com.eclipsesource.tabris.android.internal.nativeobject.navigationview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eclipsesource.tabris.android.ActivityScope;
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page stack of a NavigationView. Alive pages (those not being removed) are the lowest
 * children, in stack order; pages animating out sit above them until their transition ends. When a
 * transition ends, each page involved gets its Page.transitionFinishAction applied.
 */
public class StackLayout extends FrameLayout {

  /**
   * The duration is in milliseconds.
   */
  private static final long TRANSITION_DURATION = 250;
  /**
   * Pages with any of these finish actions are on their way out and are not counted as alive.
   */
  private static final EnumSet<Page.FinishAction> DYING =
    EnumSet.of(Page.FinishAction.REMOVE_PAGE, Page.FinishAction.DESTROY_CHILDREN);

  public interface StackChangedListener {
    void pageAdded(Page page);

    void pageToBeRemoved(Page page);
  }

  private ActivityScope scope;
  private StackChangedListener stackChangedListener;
  private boolean pageTransitionAnimated = true;
  /**
   * Running animators are kept by page view, so an add or remove can end a page's own transition
   * first.
   */
  private final Map<View, Animator> transitions = new HashMap<>();

  public StackLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setScope(ActivityScope scope) {
    this.scope = scope;
  }

  public StackChangedListener getStackChangedListener() {
    return stackChangedListener;
  }

  public void setStackChangedListener(StackChangedListener stackChangedListener) {
    this.stackChangedListener = stackChangedListener;
  }

  public boolean getPageTransitionAnimated() {
    return pageTransitionAnimated;
  }

  public void setPageTransitionAnimated(boolean pageTransitionAnimated) {
    this.pageTransitionAnimated = pageTransitionAnimated;
  }

  /**
   * The page drawn on top, which may be a page that is animating out.
   */
  public Page getTopPage() {
    // The search starts from the last child, which is drawn on top. Children that are not pages
    // are skipped.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      if (getChildAt(i) instanceof Page) {
        return (Page) getChildAt(i);
      }
    }
    return null;
  }

  public Page getAliveTopPage() {
    List<Page> alivePages = getAlivePages();
    return alivePages.isEmpty() ? null : alivePages.get(alivePages.size() - 1);
  }

  public boolean isAliveTopPage(Page page) {
    return page != null && page == getAliveTopPage();
  }

  public Page getPreviousAlivePage(Page page) {
    List<Page> alivePages = getAlivePages();
    int index = alivePages.indexOf(page);
    return index > 0 ? alivePages.get(index - 1) : null;
  }

  public int getAlivePagesCount() {
    return getAlivePages().size();
  }

  private List<Page> getAlivePages() {
    List<Page> result = new ArrayList<>();
    // Children are in stack order, bottom first.
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child instanceof Page && !((Page) child).hasAnyTransitionFinishActions(DYING)) {
        result.add((Page) child);
      }
    }
    return result;
  }

  public void addPage(Page page) {
    addPage(page, getAlivePagesCount());
  }

  /**
   * Inserts the page at the given position among the alive pages. A page that becomes the top
   * slides in over the previous top, which is hidden once the transition has ended.
   */
  public void addPage(Page page, int index) {
    ViewGroup view = page.getViewGroup();
    // Ending the transition applies its pending finish actions now. Otherwise they could later
    // hide or remove the page being added.
    endTransition(page);
    // The view is removed so it can be added again at the new position. This does nothing if it is
    // not a child.
    removeView(view);
    // This is read after the removal, so a page that moves within the stack is never its own
    // previous top.
    Page previousTop = getAliveTopPage();
    // Clearing the actions means an earlier removal mark no longer keeps the page out of the alive
    // pages.
    page.setTransitionFinishAction(Page.FinishAction.NONE);
    view.setVisibility(VISIBLE);
    // Alive pages are the lowest children, so clamping keeps the page below any page that is
    // animating out. For example, with 3 alive pages, index 5 gives position 3.
    addView(view, Math.min(index, getAlivePagesCount()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    if (isAliveTopPage(page)) {
      if (previousTop != null) {
        previousTop.setTransitionFinishAction(Page.FinishAction.HIDE_PAGE);
        // The new top animates in. The old top is hidden only afterwards, so it stays visible
        // beneath during the transition.
        page.setTransitionFinishAction(Page.FinishAction.SHOW);
        runTransition(page, previousTop, true);
      }
      // The listener is told only about pages that become the top.
      if (stackChangedListener != null) {
        stackChangedListener.pageAdded(page);
      }
    }
  }

  public void removePage(Page page) {
    removePage(page, EnumSet.of(Page.FinishAction.REMOVE_PAGE));
  }

  /**
   * Removes the page with the given finish actions. The alive top page animates out, uncovering
   * the page below it; any other page goes at once.
   */
  public void removePage(Page page, EnumSet<Page.FinishAction> actions) {
    // Pages that are not children of this stack, including ones already removed, are ignored.
    if (page.getViewGroup().getParent() != this) {
      return;
    }
    endTransition(page);
    // This is read before marking, because afterwards the page is no longer alive and has no
    // previous page.
    Page previous = isAliveTopPage(page) ? getPreviousAlivePage(page) : null;
    page.setTransitionFinishActions(actions);
    // Told once the page is marked, so that it no longer counts as alive
    if (stackChangedListener != null) {
      stackChangedListener.pageToBeRemoved(page);
    }
    if (previous != null) {
      // The previous page is shown before the animation starts, so it is visible beneath the page
      // sliding out.
      previous.getViewGroup().setVisibility(VISIBLE);
      previous.setTransitionFinishAction(Page.FinishAction.SHOW);
      runTransition(page, previous, false);
    } else {
      // When the page is not the top, or nothing lies below it, its actions apply at once without
      // animation.
      applyTransitionFinishActions(page);
    }
  }

  /**
   * Only the moving page animates. The other page gets its finish actions when the transition
   * ends.
   */
  private void runTransition(Page moving, Page other, boolean in) {
    if (!pageTransitionAnimated) {
      applyTransitionFinishActions(moving);
      applyTransitionFinishActions(other);
      return;
    }
    View view = moving.getViewGroup();
    // The slide covers an eighth of the height; for example, a height of 800 px gives 100 px.
    float offset = getHeight() / 8f;
    // In runs from 0 to 1 and out from 1 to 0, so alpha and offset reverse when a page is removed.
    ValueAnimator animator = ValueAnimator.ofFloat(in ? 0f : 1f, in ? 1f : 0f);
    animator.setDuration(TRANSITION_DURATION);
    animator.addUpdateListener(animation -> {
      float fraction = (float) animation.getAnimatedValue();
      view.setAlpha(fraction);
      view.setTranslationY((1 - fraction) * offset);
    });
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        transitions.remove(view);
        // Alpha and translation are reset so a view that is added again is not left faded or
        // shifted.
        view.setAlpha(1f);
        view.setTranslationY(0f);
        applyTransitionFinishActions(moving);
        applyTransitionFinishActions(other);
      }
    });
    transitions.put(view, animator);
    animator.start();
  }

  /**
   * Ends a running transition of the page at once, applying its finish actions.
   */
  private void endTransition(Page page) {
    Animator transition = transitions.get(page.getViewGroup());
    if (transition != null) {
      // end() jumps to the final value and calls onAnimationEnd at once, which applies the finish
      // actions.
      transition.end();
    }
  }

  private void applyTransitionFinishActions(Page page) {
    ViewGroup view = page.getViewGroup();
    // HIDE_PAGE is checked before SHOW, so a page that has both ends up visible.
    if (page.hasTransitionFinishAction(Page.FinishAction.HIDE_PAGE)) {
      view.setVisibility(INVISIBLE);
    }
    if (page.hasTransitionFinishAction(Page.FinishAction.SHOW)) {
      view.setVisibility(VISIBLE);
    }
    if (page.hasTransitionFinishAction(Page.FinishAction.REMOVE_PAGE)) {
      removeView(view);
    }
    if (page.hasTransitionFinishAction(Page.FinishAction.DESTROY_CHILDREN)) {
      // The loop runs backwards because destroying a child may remove it from the view and shift
      // the later indices.
      for (int i = view.getChildCount() - 1; i >= 0; i--) {
        scope.getBridge().destroy(view.getChildAt(i));
      }
    }
    // Clearing the actions makes them run only once, and lets the page count as alive again if it
    // is reused.
    page.setTransitionFinishAction(Page.FinishAction.NONE);
  }
}
