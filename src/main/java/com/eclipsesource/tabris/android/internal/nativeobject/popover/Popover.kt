package com.eclipsesource.tabris.android.internal.nativeobject.popover

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.app.AppCompatDialog
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

/**
 * A dialog window around a content composite; "close" goes to JS whenever it closes. The width is
 * in px, null for the full width of the window.
 */
class Popover(scope: ActivityScope) {

  val content = Composite(scope)
  var width: Int? = null

  private val dialog = AppCompatDialog(scope.activity).apply {
    setContentView(content)
    // Every dismissal sends "close": a call to close() and any dismissal by the dialog itself.
    setOnDismissListener { scope.remoteObject(this@Popover)?.notify("close") }
  }

  fun open() {
    dialog.show()
    // The size is set after show(). Null width fills the window, and the height wraps the content.
    dialog.window?.setLayout(width ?: MATCH_PARENT, WRAP_CONTENT)
  }

  fun close() {
    dialog.dismiss()
  }
}
