/*
 * Wraps a Material alert dialog whose content view is rebuilt from the title, message and text
 * input ids each time show runs. The dialog is created once in init with a cancel listener that
 * reports close to the remote object and a key listener that lets the App decide on back
 * navigation. Buttons are added to that same dialog, so they persist across shows.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TabrisAlertDialog(private val scope: ActivityScope) {

  var message: String? = null
  var textInputs: List<String>? = null
  var title: String? = null
  internal var alertDialog: AlertDialog
  /**
   * The last view handed to the dialog, kept so the next show can swap it out of its parent.
   */
  private var view: View? = null

  init {
    val context = scope.activity
    alertDialog =
      MaterialAlertDialogBuilder(context)
        .setOnCancelListener {
          // A cancel sends close with no button value, unlike a button click.
          val remoteAlertDialog = scope.remoteObject(this)
          remoteAlertDialog?.notify("close")
        }
        .setOnKeyListener { _, _, event ->
          val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
          // Key down only: one press is one backNavigation.
          event.action == KeyEvent.ACTION_DOWN && app?.preventBackNavigation(event) ?: false
        }
        .create()
  }

  internal fun setButton(buttonId: Int, buttonText: String, listener: ButtonsProperty.ClickListener) {
    alertDialog.setButton(buttonId, buttonText, listener)
  }

  fun show(): AlertDialog {
    // The view is rebuilt on every show so that title, message and inputs set since the last show
    // are used; a dialog already created shows only its first view, so the new one takes its place.
    alertDialog.setView(createView().also { newView ->
      (view?.parent as? ViewGroup)?.run { removeView(view); addView(newView, MATCH_PARENT, MATCH_PARENT) }
      view = newView
    })
    alertDialog.show()
    return alertDialog
  }

  private fun createView(): View {
    // Inflated without a parent, and the title and message views are made visible only when their
    // values are non-null.
    val view = LayoutInflater.from(scope.activity).inflate(R.layout.alert_dialog, null)
    if (title != null) {
      view.findViewById<TextView>(R.id.alert_dialog_title)?.let {
        it.visibility = View.VISIBLE
        it.text = title
      }
    }
    if (message != null) {
      view.findViewById<TextView>(R.id.alert_dialog_message)?.let {
        it.visibility = View.VISIBLE
        it.text = message
      }
    }
    textInputs?.let {
      // Inputs are placed only when the layout has the scroll view. An empty list leaves the
      // layout's visibility as it is but still requests the keyboard.
      if (view.findViewById<ViewGroup>(R.id.alert_dialog_scroll_view) != null) {
        val linearLayout = view.findViewById<ViewGroup>(R.id.alert_dialog_linear_layout)
        if (it.isNotEmpty()) {
          linearLayout.visibility = View.VISIBLE
        }
        createTextInputsForm(linearLayout, it)
        alertDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
      }
    }
    return view
  }

  private fun createTextInputsForm(formLayout: ViewGroup, textInputs: List<String>) {
    // Ids that are not registered or not bound to an InputLayout are skipped. Each input is first
    // detached from any earlier parent, such as the form from a previous show, because a view can
    // have only one parent.
    textInputs.mapNotNull { scope.objectRegistry.registryById.getSafe(it)?.nativeObject as? InputLayout }
      .forEach {
        val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layoutParams.topMargin = getDimen(R.dimen.spacing_normal)
        (it.parent as? ViewGroup)?.removeView(it)
        formLayout.addView(it, layoutParams)
      }
  }

  @Suppress("SameParameterValue")
  private fun getDimen(resId: Int): Int {
    return scope.context.resources.getDimensionPixelSize(resId)
  }

  fun dismiss() {
    alertDialog.dismiss()
  }
}
