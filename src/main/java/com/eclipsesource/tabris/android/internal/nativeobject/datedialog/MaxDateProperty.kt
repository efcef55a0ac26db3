/*
 * Stores the JavaScript maxDate property in DateDialog.maxDate, which open() reads.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import com.eclipsesource.tabris.android.LongProperty

object MaxDateProperty : LongProperty<DateDialog>(
  name = "maxDate",
  setter = { dialog, value -> dialog.maxDate = value }
)
