/*
 * Maps the tabris.AlertDialog type onto TabrisAlertDialog: create builds a dialog bound to the
 * activity scope, the four properties fill in its buttons, message, text inputs and title, and the
 * open and close calls show or dismiss it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class AlertDialogHandler(private val scope: ActivityScope) : ObjectHandler<TabrisAlertDialog> {

  override val type = "tabris.AlertDialog"
  override val properties: List<Property<TabrisAlertDialog, *>> get() = propertyList
  private val propertyList by lazy {
    listOf(
      ButtonsProperty(scope),
      MessageProperty,
      TextInputsProperty,
      TitleProperty
    )
  }

  override fun create(id: String, properties: V8Object): TabrisAlertDialog {
    return TabrisAlertDialog(scope)
  }

  override fun call(alertDialog: TabrisAlertDialog, method: String, properties: V8Object): Any? {
    // Any other method name is ignored, and every call returns null.
    when (method) {
      "open" -> alertDialog.show()
      "close" -> alertDialog.dismiss()
    }
    return null
  }

  override fun destroy(alertDialog: TabrisAlertDialog) {
    alertDialog.dismiss()
  }
}
