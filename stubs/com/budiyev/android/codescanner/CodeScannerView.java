// Stand-in for the code-scanner library's preview view (com.budiyev.android.codescanner), which no
// registry serves and which shows a device's camera: a plain FrameLayout that the scanner layout
// can inflate. Written for this project from its callers.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

  public CodeScannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
