package com.eclipsesource.tabris.android.internal.nativeobject.navigationbar

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.updateSystemUiVisibility

/**
 * "hide" hides the navigation bar until the user swipes it in, "float" lays the content out below
 * it; any other value is the default. The flags reach the window's decor view at once.
 */
internal class DisplayModeProperty(scope: ActivityScope) : StringProperty<NavigationBar>(
  "displayMode",
  { navigationBar, mode ->
    navigationBar.systemUiVisibility = when (mode) {
      "hide" -> View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      "float" -> View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      else -> 0
    }
    /**
     * Without this call, the new flags would only be stored on the navigation bar.
     */
    updateSystemUiVisibility(scope)
  },
  { navigationBar ->
    when (navigationBar.systemUiVisibility) {
      // An unknown mode stores 0 and reads back as "default".
      0 -> "default"
      // Any other non-zero value reads as "hide".
      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE -> "float"
      else -> "hide"
    }
  }
)
