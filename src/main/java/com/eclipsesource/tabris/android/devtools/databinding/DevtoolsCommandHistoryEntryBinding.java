/*
 * Gives typed access to one command-history entry layout: a text view and an image view inside a
 * LinearLayout root. inflate turns the devtools_command_history_entry layout into views and passes
 * them to bind. bind requires both children and otherwise throws a NullPointerException carrying
 * the missing id's resource name.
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

public final class DevtoolsCommandHistoryEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView devtoolsCommandHistoryText;

  @NonNull
  public final ImageView devtoolsCommandHistoryUseCommand;

  private DevtoolsCommandHistoryEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView devtoolsCommandHistoryText,
      @NonNull ImageView devtoolsCommandHistoryUseCommand) {
    this.rootView = rootView;
    this.devtoolsCommandHistoryText = devtoolsCommandHistoryText;
    this.devtoolsCommandHistoryUseCommand = devtoolsCommandHistoryUseCommand;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsCommandHistoryEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating a detached entry, with no parent and no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsCommandHistoryEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; the view is added by hand only when attachToParent is set, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.devtools_command_history_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsCommandHistoryEntryBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order and the first miss breaks out with id still naming that child, so
    // the text view is reported before the image view when both are absent.
    missingId: {
      id = R.id.devtools_command_history_text;
      TextView devtoolsCommandHistoryText = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsCommandHistoryText == null) {
        break missingId;
      }

      id = R.id.devtools_command_history_use_command;
      ImageView devtoolsCommandHistoryUseCommand = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsCommandHistoryUseCommand == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new DevtoolsCommandHistoryEntryBinding((LinearLayout) rootView,
          devtoolsCommandHistoryText, devtoolsCommandHistoryUseCommand);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
