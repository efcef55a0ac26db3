/*
 * Binds the devtools_devtools_visibilty_instructions layout, a FrameLayout root holding one
 * MaterialCheckBox, so callers reach the checkbox through a field. inflate creates the views, and
 * bind resolves the single child, throwing a NullPointerException with its resource name when the
 * checkbox is absent.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eclipsesource.tabris.android.devtools.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class DevtoolsDevtoolsVisibiltyInstructionsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCheckBox devtoolsDevtoolsVisibilityCheckbox;

  private DevtoolsDevtoolsVisibiltyInstructionsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCheckBox devtoolsDevtoolsVisibilityCheckbox) {
    this.rootView = rootView;
    this.devtoolsDevtoolsVisibilityCheckbox = devtoolsDevtoolsVisibilityCheckbox;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsDevtoolsVisibiltyInstructionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsDevtoolsVisibiltyInstructionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params; the view is added to it only when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.devtools_devtools_visibilty_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsDevtoolsVisibiltyInstructionsBinding bind(@NonNull View rootView) {
    // With only one child to find, a direct if check replaces the labeled block that the bindings
    // with several lookups use to share one failure path.
    int id = R.id.devtools_devtools_visibility_checkbox;
    MaterialCheckBox devtoolsDevtoolsVisibilityCheckbox = ViewBindings.findChildViewById(rootView, id);
    if (devtoolsDevtoolsVisibilityCheckbox == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new DevtoolsDevtoolsVisibiltyInstructionsBinding((FrameLayout) rootView,
        devtoolsDevtoolsVisibilityCheckbox);
  }
}
