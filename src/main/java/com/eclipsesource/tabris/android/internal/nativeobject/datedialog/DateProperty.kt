/*
 * Stores the JavaScript date property in DateDialog.date, which open() reads.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import com.eclipsesource.tabris.android.LongProperty

object DateProperty : LongProperty<DateDialog>(
  name = "date",
  setter = { dialog, value -> dialog.date = value }
)
