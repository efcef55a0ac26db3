/*
 * Copies the textInputs array into a list of ids. Null clears it, and any non-string element
 * throws.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.V8ArrayProperty

object TextInputsProperty : V8ArrayProperty<TabrisAlertDialog>("textInputs", { alertDialog, array ->
  alertDialog.textInputs = array?.let { v8Array -> (0 until v8Array.length()).map { v8Array[it] as String } }
})
