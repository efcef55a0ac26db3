package com.eclipsesource.tabris.android.internal.nativeobject.statusbar

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.updateSystemUiVisibility

/**
 * "hide" hides the status bar, "float" lays the content out below it; any other value is the
 * default. The flags reach the window's decor view at once.
 */
internal class DisplayModeProperty(scope: ActivityScope) : StringProperty<StatusBar>(
  "displayMode",
  { statusBar, mode ->
    statusBar.systemUiVisibility = when (mode) {
      "hide" -> View.SYSTEM_UI_FLAG_FULLSCREEN
      "float" -> View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      else -> 0
    }
    /**
     * The flags are pushed to the decor view right away, not on the next layout.
     */
    updateSystemUiVisibility(scope)
  },
  { statusBar ->
    when (statusBar.systemUiVisibility) {
      // Any value other than exactly FULLSCREEN or 0 reads back as "float".
      View.SYSTEM_UI_FLAG_FULLSCREEN -> "hide"
      0 -> "default"
      else -> "float"
    }
  }
)
