/*
 * Wraps the devtools_barcode_scanner layout so callers get typed references to its scanner view,
 * status text and toolbar instead of searching by id. The inflate overloads produce a view tree
 * and hand it to bind. bind looks up the three children and only then builds the immutable holder;
 * a missing child aborts with a NullPointerException naming its resource.
 */
package com.eclipsesource.tabris.android.devtools.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;
import com.eclipsesource.tabris.android.devtools.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class DevtoolsBarcodeScannerBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot, held as ConstraintLayout because bind casts the root to that
   * type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CodeScannerView devtoolsBarcodeScannerView;

  @NonNull
  public final TextView devtoolsBarcodeStatus;

  @NonNull
  public final MaterialToolbar devtoolsBarcodeToolbar;

  private DevtoolsBarcodeScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull CodeScannerView devtoolsBarcodeScannerView,
      @NonNull TextView devtoolsBarcodeStatus,
      @NonNull MaterialToolbar devtoolsBarcodeToolbar) {
    this.rootView = rootView;
    this.devtoolsBarcodeScannerView = devtoolsBarcodeScannerView;
    this.devtoolsBarcodeStatus = devtoolsBarcodeStatus;
    this.devtoolsBarcodeToolbar = devtoolsBarcodeToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevtoolsBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DevtoolsBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply layout params, while
    // attaching stays under this method's control; attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.devtools_barcode_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevtoolsBarcodeScannerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so breaking out leaves id at the first child not
    // found; a missing status text, for example, leaves id at devtools_barcode_status for the
    // message below.
    missingId: {
      id = R.id.devtools_barcode_scanner_view;
      CodeScannerView devtoolsBarcodeScannerView = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsBarcodeScannerView == null) {
        break missingId;
      }

      id = R.id.devtools_barcode_status;
      TextView devtoolsBarcodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsBarcodeStatus == null) {
        break missingId;
      }

      id = R.id.devtools_barcode_toolbar;
      MaterialToolbar devtoolsBarcodeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (devtoolsBarcodeToolbar == null) {
        break missingId;
      }

      return new DevtoolsBarcodeScannerBinding((ConstraintLayout) rootView,
          devtoolsBarcodeScannerView, devtoolsBarcodeStatus, devtoolsBarcodeToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
