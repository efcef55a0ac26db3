/*
 * Stores the "date" value, in epoch milliseconds or null, on the dialog.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.timedialog

import com.eclipsesource.tabris.android.LongProperty

object DateProperty : LongProperty<TimeDialog>("date", { timeDialog, value ->
  timeDialog.date = value
})
