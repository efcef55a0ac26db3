/*
 * Holds typed references to a console entry row, an icon and a MessageTextView under a
 * LinearLayout root. Both inflate overloads create the devtools_console_entry layout and delegate
 * to bind. bind looks up the two children and throws a NullPointerException naming the first
 * missing one instead of returning a partial holder.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eclipsesource.tabris.android.devtools.R;
import com.eclipsesource.tabris.android.devtools.console.MessageTextView;

public final class DevtoolsConsoleEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView devtoolsConsoleEntryIcon;

  @NonNull
  public final MessageTextView devtoolsConsoleEntryMessage;

  private DevtoolsConsoleEntryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView devtoolsConsoleEntryIcon,
      @NonNull MessageTextView devtoolsConsoleEntryMessage) {
    this.rootView = rootView;
    this.devtoolsConsoleEntryIcon = devtoolsConsoleEntryIcon;
    this.devtoolsConsoleEntryMessage = devtoolsConsoleEntryMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsConsoleEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsConsoleEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that attachment is decided by the flag below; parent may be
    // null only when that flag is false.
    View root = inflater.inflate(R.layout.devtools_console_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsConsoleEntryBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id still holds the child being looked up, so the icon is reported if it is
    // missing, and otherwise the message view.
    missingId: {
      id = R.id.devtools_console_entry_icon;
      ImageView devtoolsConsoleEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsConsoleEntryIcon == null) {
        break missingId;
      }

      id = R.id.devtools_console_entry_message;
      MessageTextView devtoolsConsoleEntryMessage = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsConsoleEntryMessage == null) {
        break missingId;
      }

      return new DevtoolsConsoleEntryBinding((LinearLayout) rootView, devtoolsConsoleEntryIcon,
          devtoolsConsoleEntryMessage);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
