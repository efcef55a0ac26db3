/*
 * Exposes TimeDialog as the "tabris.TimeDialog" type. create attaches the activity scope. "open"
 * shows the fragment under its class name as tag, "close" and destroy both dismiss it, and any
 * other method returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.timedialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

open class TimeDialogHandler(private val scope: ActivityScope) : ObjectHandler<TimeDialog> {

  override val type: String = "tabris.TimeDialog"

  override val properties: List<Property<*, *>> = listOf(DateProperty)

  override fun create(id: String, properties: V8Object): TimeDialog {
    return TimeDialog().apply {
      // Set at creation, before any open, because the dialog reads scope when it dismisses and
      // when it sends events.
      scope = this@TimeDialogHandler.scope
    }
  }

  override fun call(timeDialog: TimeDialog, method: String, properties: V8Object) = when (method) {
    "open" -> timeDialog.show(scope.activity.supportFragmentManager, TimeDialog::class.java.name)
    "close" -> timeDialog.dismiss()
    else -> null
  }

  override fun destroy(timeDialog: TimeDialog) {
    timeDialog.dismiss()
  }
}
