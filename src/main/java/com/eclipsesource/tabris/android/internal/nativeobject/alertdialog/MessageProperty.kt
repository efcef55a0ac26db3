/*
 * Stores the message on the dialog, where the next show renders it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.StringProperty

object MessageProperty : StringProperty<TabrisAlertDialog>("message", { alertDialog, message ->
  alertDialog.message = message
})
