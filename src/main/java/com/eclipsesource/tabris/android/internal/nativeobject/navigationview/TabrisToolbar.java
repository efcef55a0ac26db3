package com.eclipsesource.tabris.android.internal.nativeobject.navigationview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.eclipsesource.tabris.android.ActivityScope;
import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.RemoteObject;
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action;

import java.util.Collections;

/**
 * The toolbar of a NavigationView: the top page's title and image, the actions in its menu and an
 * optional navigation action in place of the navigation icon.
 */
public class TabrisToolbar extends Toolbar {

  private final ImageView titleImageView;
  private ActivityScope scope;
  private Action navigationAction;
  private Integer titleColor;
  private Integer actionColor;
  private Integer actionTextColor;

  public TabrisToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    titleImageView = new ImageView(context);
    titleImageView.setAdjustViewBounds(true);
    // adjustViewBounds keeps the image's aspect ratio, so with the height matching the toolbar,
    // the width follows from the image.
    addView(titleImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
  }

  public void setScope(ActivityScope scope) {
    this.scope = scope;
  }

  public ImageView getTitleImageView() {
    return titleImageView;
  }

  public Integer getTitleColor() {
    return titleColor;
  }

  /**
   * A null color goes back to the color of the title text appearance.
   */
  public void setTitleColor(Integer titleColor) {
    this.titleColor = titleColor;
    if (titleColor == null) {
      // Applying the title text appearance again also restores the style's text color, which
      // undoes a color set earlier.
      setTitleTextAppearance(getContext(), R.style.Tabris_Toolbar_TextAppearance_Title);
    } else {
      setTitleTextColor(titleColor);
    }
  }

  public Integer getActionColor() {
    return actionColor;
  }

  public void setActionColor(Integer actionColor) {
    this.actionColor = actionColor;
    updateActions();
  }

  public Integer getActionTextColor() {
    return actionTextColor;
  }

  public void setActionTextColor(Integer actionTextColor) {
    this.actionTextColor = actionTextColor;
    updateActions();
  }

  /**
   * The navigation action replaces the navigation icon with its image; a click on it selects the
   * action. Null only forgets the action: the NavigationView sets its own icon then.
   */
  public void setNavigationAction(Action action) {
    // Setting the same action again does not attach it a second time.
    if (action != null && action != navigationAction) {
      action.attachToNavigationAction(this);
    }
    navigationAction = action;
    if (action != null) {
      setNavigationOnClickListener(view -> {
        // The scope and remote object are looked up at click time. A click sends nothing while the
        // scope is unset or the action has no remote object.
        RemoteObject remoteObject = scope == null ? null : scope.remoteObject(action);
        if (remoteObject != null) {
          remoteObject.notify("select", Collections.emptyMap());
        }
      });
      // This applies the current action color and text color to the new navigation icon.
      updateActions();
    }
  }

  /**
   * Tints the icons of the menu and the navigation icon with the action color and colors the
   * titles shown in the toolbar with the action text color.
   */
  public void updateActions() {
    if (navigationAction != null) {
      // The icon is set before tinting below, so the tint reaches the new drawable.
      setNavigationIcon(navigationAction.getImage());
      setNavigationContentDescription(navigationAction.getTitle());
    }
    if (actionColor != null) {
      tint(getNavigationIcon());
      tint(getOverflowIcon());
      for (int i = 0; i < getMenu().size(); i++) {
        MenuItem item = getMenu().getItem(i);
        tint(item.getIcon());
      }
    }
    if (actionTextColor != null) {
      // Only TextView children of an ActionMenuView among the toolbar's direct children get the
      // text color.
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        if (child instanceof ActionMenuView) {
          ActionMenuView menuView = (ActionMenuView) child;
          for (int j = 0; j < menuView.getChildCount(); j++) {
            if (menuView.getChildAt(j) instanceof TextView) {
              ((TextView) menuView.getChildAt(j)).setTextColor(actionTextColor);
            }
          }
        }
      }
    }
  }

  private void tint(Drawable drawable) {
    if (drawable != null) {
      // mutate() keeps the tint from spreading to other users of the drawable's shared state.
      drawable.mutate().setTint(actionColor);
    }
  }
}
