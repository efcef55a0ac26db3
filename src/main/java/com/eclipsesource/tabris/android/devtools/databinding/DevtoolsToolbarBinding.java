/*
 * Gives typed access to the devtools_toolbar layout, whose Toolbar root holds a show-console
 * FrameLayout, a menu image, a console indicator image, and a URL input with its TextInputLayout.
 * The inflate overloads build the view tree and call bind, which resolves all five children in
 * order. The holder is built only when every lookup succeeds; any miss ends in a
 * NullPointerException naming the first absent child's resource, so a holder never carries null
 * fields.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eclipsesource.tabris.android.devtools.R;
import com.eclipsesource.tabris.android.devtools.toolbar.Toolbar;
import com.eclipsesource.tabris.android.devtools.toolbar.UrlInput;
import com.google.android.material.textfield.TextInputLayout;

public final class DevtoolsToolbarBinding implements ViewBinding {
  /**
   * Root view returned by getRoot, typed as Toolbar because bind casts to it.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final FrameLayout devtoolsActionShowConsole;

  @NonNull
  public final ImageView devtoolsActionShowMenu;

  @NonNull
  public final ImageView devtoolsShowConsoleIndicator;

  @NonNull
  public final TextInputLayout devtoolsUrlInputLayout;

  @NonNull
  public final UrlInput devtoolsUrlTextInput;

  private DevtoolsToolbarBinding(@NonNull Toolbar rootView,
      @NonNull FrameLayout devtoolsActionShowConsole, @NonNull ImageView devtoolsActionShowMenu,
      @NonNull ImageView devtoolsShowConsoleIndicator,
      @NonNull TextInputLayout devtoolsUrlInputLayout, @NonNull UrlInput devtoolsUrlTextInput) {
    this.rootView = rootView;
    this.devtoolsActionShowConsole = devtoolsActionShowConsole;
    this.devtoolsActionShowMenu = devtoolsActionShowMenu;
    this.devtoolsShowConsoleIndicator = devtoolsShowConsoleIndicator;
    this.devtoolsUrlInputLayout = devtoolsUrlInputLayout;
    this.devtoolsUrlTextInput = devtoolsUrlTextInput;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the flag below decides attachment; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.devtools_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and id is set before each, so a break leaves id on the first
    // missing child; if only the URL input is absent, for instance, id is devtools_url_text_input
    // when the message is built.
    missingId: {
      id = R.id.devtools_action_show_console;
      FrameLayout devtoolsActionShowConsole = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsActionShowConsole == null) {
        break missingId;
      }

      id = R.id.devtools_action_show_menu;
      ImageView devtoolsActionShowMenu = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsActionShowMenu == null) {
        break missingId;
      }

      id = R.id.devtools_show_console_indicator;
      ImageView devtoolsShowConsoleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsShowConsoleIndicator == null) {
        break missingId;
      }

      id = R.id.devtools_url_input_layout;
      TextInputLayout devtoolsUrlInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsUrlInputLayout == null) {
        break missingId;
      }

      id = R.id.devtools_url_text_input;
      UrlInput devtoolsUrlTextInput = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsUrlTextInput == null) {
        break missingId;
      }

      // ClassCastException results here if rootView is not a Toolbar.
      return new DevtoolsToolbarBinding((Toolbar) rootView, devtoolsActionShowConsole,
          devtoolsActionShowMenu, devtoolsShowConsoleIndicator, devtoolsUrlInputLayout,
          devtoolsUrlTextInput);
    }
    // Reached only on failure, this turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
