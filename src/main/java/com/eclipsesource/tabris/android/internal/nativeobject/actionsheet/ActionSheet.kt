/*
 * Builds the sheet's content again on every open from title, message and actions, and holds the
 * dialog until close. The dismiss listener sends "close" for every dismissal. The key listener
 * lets the App's back handling keep the sheet open. Tapping an action sends "select" and then
 * calls close, and the dismissal that follows sends "close", so JS sees select before close.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import android.view.Gravity
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.color.MaterialColors

/**
 * A list of actions in a bottom sheet. Choosing one sends "select" with its index and closes the
 * sheet; every dismissal sends "close".
 */
class ActionSheet(private val scope: ActivityScope) {

  /**
   * image is passed unchanged to Image for loading; style only changes the text colour when it is
   * "destructive".
   */
  data class Action(val title: String?, val image: Any?, val style: String?)

  var title: String? = null
  var message: String? = null
  var actions: List<Action> = emptyList()
  /**
   * Non-null only while the sheet is open.
   */
  internal var dialog: BottomSheetDialog? = null

  fun open() {
    val context = scope.activity
    // The content gets half the spacing above and below, and each text view adds its own half,
    // e.g. the first title sits one full spacing from the top.
    val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_large)
    val content = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(0, spacing / 2, 0, spacing / 2)
    }
    title?.let { content.addView(createTextView(it, R.style.TextAppearance_MaterialComponents_Subtitle1)) }
    message?.let { content.addView(createTextView(it, R.style.TextAppearance_MaterialComponents_Body2)) }
    // The index is the action's position in actions and is what "select" reports.
    actions.forEachIndexed { index, action -> content.addView(createActionView(index, action)) }
    dialog = BottomSheetDialog(context).also {
      it.setContentView(content)
      // Runs for every dismissal, including close(), the back key and a tap outside.
      it.setOnDismissListener { scope.remoteObject(this)?.notify("close") }
      // Returning true consumes the back key and keeps the sheet open; with no App the result is
      // false and the dialog handles back itself.
      it.setOnKeyListener { _, keyCode, event ->
        val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
        // Key down only: one press is one backNavigation.
        keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && app?.preventBackNavigation(event) ?: false
      }
      it.show()
    }
  }

  private fun createTextView(text: String, appearance: Int) = TextView(scope.activity).apply {
    val spacing = resources.getDimensionPixelSize(R.dimen.spacing_large)
    TextViewCompat.setTextAppearance(this, appearance)
    setPadding(spacing, spacing / 2, spacing, spacing / 2)
    this.text = text
  }

  private fun createActionView(index: Int, action: Action) =
    createTextView(action.title ?: "", R.style.TextAppearance_MaterialComponents_Body1).apply {
      gravity = Gravity.CENTER_VERTICAL
      minHeight = resources.getDimensionPixelSize(R.dimen.action_sheet_action_height)
      compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.spacing_large)
      if (action.style == "destructive") {
        setTextColor(MaterialColors.getColor(this, R.attr.colorError))
      }
      // The image loads asynchronously and becomes the start drawable when ready.
      action.image?.let { image ->
        scope.imageLoader.load(Image(scope, image), this) { setCompoundDrawablesRelativeWithIntrinsicBounds(it, null, null, null) }
      }
      setOnClickListener {
        // Sent before close(), because close() dismisses the dialog, which sends "close".
        scope.remoteObject(this@ActionSheet)?.notify("select", "index", index)
        close()
      }
    }

  /**
   * Safe to call repeatedly; later calls do nothing once the sheet is gone.
   */
  fun close() {
    // Dismissing triggers the dismiss listener, so this sends "close".
    dialog?.dismiss()
    dialog = null
  }
}
