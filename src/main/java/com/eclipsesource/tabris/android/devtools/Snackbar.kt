/*
 * Shows a long snackbar on the Tabris view unless one is already showing. A file-level reference,
 * cleared on dismissal, drops any message that arrives in the meantime.
 */
package com.eclipsesource.tabris.android.devtools

import com.eclipsesource.tabris.android.ActivityScope
import com.google.android.material.snackbar.Snackbar

fun showSnackbar(scope: ActivityScope, message: String) {
  if (snackbar == null) {
    snackbar = Snackbar.make(scope.tabrisView, message, Snackbar.LENGTH_LONG).addCallback(object : Snackbar.Callback() {
      override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        snackbar = null
      }
    }).apply { show() }
  }
}

private var snackbar: Snackbar? = null
