/*
 * Wraps one URL-input entry row, a text view and an image view under a LinearLayout root, behind
 * typed fields. inflate creates the devtools_url_input_entry layout and passes it to bind. bind
 * finds both children and throws a NullPointerException with the missing child's resource name if
 * either is absent.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eclipsesource.tabris.android.devtools.R;

public final class DevtoolsUrlInputEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView devtoolsUrlInputText;

  @NonNull
  public final ImageView devtoolsUrlInputUseUrl;

  private DevtoolsUrlInputEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView devtoolsUrlInputText, @NonNull ImageView devtoolsUrlInputUseUrl) {
    this.rootView = rootView;
    this.devtoolsUrlInputText = devtoolsUrlInputText;
    this.devtoolsUrlInputUseUrl = devtoolsUrlInputUseUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsUrlInputEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates a detached row with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsUrlInputEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only provides layout params; adding to it happens below when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.devtools_url_input_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsUrlInputEntryBinding bind(@NonNull View rootView) {
    int id;
    // Both lookups share one failure path: id is updated before each, so a break reports the text
    // view if it is missing and the image view otherwise.
    missingId: {
      id = R.id.devtools_url_input_text;
      TextView devtoolsUrlInputText = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsUrlInputText == null) {
        break missingId;
      }

      id = R.id.devtools_url_input_use_url;
      ImageView devtoolsUrlInputUseUrl = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsUrlInputUseUrl == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout.
      return new DevtoolsUrlInputEntryBinding((LinearLayout) rootView, devtoolsUrlInputText,
          devtoolsUrlInputUseUrl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
