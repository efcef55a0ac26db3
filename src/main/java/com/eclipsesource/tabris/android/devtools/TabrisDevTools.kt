/*
 * Inflates the dev tools toolbar and console views, holds the preferences and tracks whether this
 * UI is visible. A multi-touch double tap flips that flag, and every registered listener hears of
 * each real change.
 */
package com.eclipsesource.tabris.android.devtools

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.devtools.console.Console
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsConsoleBinding
import com.eclipsesource.tabris.android.devtools.databinding.DevtoolsToolbarBinding
import com.eclipsesource.tabris.android.devtools.toolbar.Toolbar
import com.eclipsesource.tabris.android.internal.DevTools

internal class TabrisDevTools(private val scope: ActivityScope) : DevTools {

  override val toolbar = DevtoolsToolbarBinding.inflate(scope.activity.layoutInflater).root.apply { initUi(this@TabrisDevTools.scope) }

  override val console = DevtoolsConsoleBinding.inflate(scope.activity.layoutInflater).root.apply { initUi(scope) }

  override val preferences = Preferences(scope.context)

  private val visibilityChangedListeners = mutableListOf<(visible: Boolean) -> Unit>()

  /**
   * Starts true, so the first multi-touch double tap hides the UI.
   */
  override var uiVisible = true
    set(value) {
      // Listeners fire only when the value differs, so setting the same value twice notifies no
      // one.
      val changed = value != field
      field = value
      if (changed)
        visibilityChangedListeners.forEach { it(value) }
    }

  init {
    scope.events.addTouchEventListener(MultiTouchDoubleTapListener { uiVisible = !uiVisible })
  }

  override fun onUiVisibilityChanged(action: (visible: Boolean) -> Unit) {
    visibilityChangedListeners.add(action)
  }
}
