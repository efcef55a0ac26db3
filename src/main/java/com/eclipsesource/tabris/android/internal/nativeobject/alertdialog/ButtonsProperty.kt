/*
 * Turns a buttons object into up to three dialog buttons, one per known key, each with a listener
 * that reports the pressed key to the remote dialog as a close event.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import android.content.DialogInterface
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Object

class ButtonsProperty(private val scope: Scope) : V8ObjectProperty<TabrisAlertDialog>("buttons") {

  override fun set(alertDialog: TabrisAlertDialog, buttons: V8Object?) {
    // A null object leaves any buttons set earlier unchanged.
    if (buttons != null) {
      alertDialog.setButton(buttons, "ok", DialogInterface.BUTTON_POSITIVE)
      alertDialog.setButton(buttons, "neutral", DialogInterface.BUTTON_NEUTRAL)
      alertDialog.setButton(buttons, "cancel", DialogInterface.BUTTON_NEGATIVE)
    }
  }

  private fun TabrisAlertDialog.setButton(buttons: V8Object, buttonType: String, buttonId: Int) {
    val buttonText = buttons.getStringOrNull(buttonType)
    // A key with no string value adds no button, so {ok: "Yes"} yields only the positive button.
    buttonText?.let {
      setButton(buttonId, buttonText, ClickListener(this, scope, buttonType))
    }
  }

  data class ClickListener(
    private val tabrisAlertDialog: TabrisAlertDialog,
    private val scope: Scope,
    private val buttonType: String
  ) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, button: Int) {
      // The remote object is looked up at click time, and if none is found nothing is sent.
      val remoteAlertDialog = scope.remoteObject(tabrisAlertDialog)
      remoteAlertDialog?.notify("close", "button", buttonType)
    }
  }
}
