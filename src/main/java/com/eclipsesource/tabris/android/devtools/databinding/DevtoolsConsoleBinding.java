/*
 * Binds the devtools_console layout, whose root is a Console, to its command input, the
 * TextInputLayout around it and the RecyclerView log. inflate builds the view tree, and bind
 * checks the three children in a fixed order. bind returns a holder only when all three exist and
 * throws a NullPointerException with the missing child's resource name otherwise.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eclipsesource.tabris.android.devtools.R;
import com.eclipsesource.tabris.android.devtools.console.CommandInput;
import com.eclipsesource.tabris.android.devtools.console.Console;
import com.google.android.material.textfield.TextInputLayout;

public final class DevtoolsConsoleBinding implements ViewBinding {
  /**
   * Typed as Console so getRoot returns the layout root without a further cast.
   */
  @NonNull
  private final Console rootView;

  @NonNull
  public final CommandInput devtoolsConsoleCommandInput;

  @NonNull
  public final TextInputLayout devtoolsConsoleCommandInputLayout;

  @NonNull
  public final RecyclerView devtoolsConsoleLog;

  private DevtoolsConsoleBinding(@NonNull Console rootView,
      @NonNull CommandInput devtoolsConsoleCommandInput,
      @NonNull TextInputLayout devtoolsConsoleCommandInputLayout,
      @NonNull RecyclerView devtoolsConsoleLog) {
    this.rootView = rootView;
    this.devtoolsConsoleCommandInput = devtoolsConsoleCommandInput;
    this.devtoolsConsoleCommandInputLayout = devtoolsConsoleCommandInputLayout;
    this.devtoolsConsoleLog = devtoolsConsoleLog;
  }

  @Override
  @NonNull
  public Console getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached; use the three-argument overload to get layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens below, and attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.devtools_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsConsoleBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that after a break it names the child that was not
    // found; a missing log view, for example, yields the devtools_console_log resource name.
    missingId: {
      id = R.id.devtools_console_command_input;
      CommandInput devtoolsConsoleCommandInput = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsConsoleCommandInput == null) {
        break missingId;
      }

      id = R.id.devtools_console_command_input_layout;
      TextInputLayout devtoolsConsoleCommandInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsConsoleCommandInputLayout == null) {
        break missingId;
      }

      id = R.id.devtools_console_log;
      RecyclerView devtoolsConsoleLog = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsConsoleLog == null) {
        break missingId;
      }

      // Casting to Console throws ClassCastException if the bound root is another view type.
      return new DevtoolsConsoleBinding((Console) rootView, devtoolsConsoleCommandInput,
          devtoolsConsoleCommandInputLayout, devtoolsConsoleLog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
