/*
 * Maps tabris.DateDialog objects onto DateDialog. It creates one dialog per object, applies date,
 * minDate and maxDate through the listed properties, and forwards the open and close calls.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class DateDialogHandler(
  private val scope: ActivityScope
) : ObjectHandler<DateDialog> {

  override val type: String = "tabris.DateDialog"
  override val properties: List<Property<DateDialog, *>> = listOf(
    DateProperty,
    MinDateProperty,
    MaxDateProperty
  )

  override fun create(id: String, properties: V8Object): DateDialog {
    return DateDialog(scope)
  }

  /**
   * Destroying the object dismisses any open picker.
   */
  override fun destroy(dateDialog: DateDialog) {
    dateDialog.close()
  }

  /**
   * Any other method name returns null.
   */
  override fun call(dateDialog: DateDialog, method: String, properties: V8Object): Unit? {
    return when (method) {
      "open" -> dateDialog.open()
      "close" -> dateDialog.close()
      else -> null
    }
  }
}
