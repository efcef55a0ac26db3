/*
 * Stores the JavaScript minDate property in DateDialog.minDate, which open() reads.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import com.eclipsesource.tabris.android.LongProperty

object MinDateProperty : LongProperty<DateDialog>(
  name = "minDate",
  setter = { dialog, value -> dialog.minDate = value }
)
