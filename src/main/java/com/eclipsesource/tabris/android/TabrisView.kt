/*
 * Root drawer layout of a scope. It inflates tabris_main under the light Tabris theme and keeps
 * the app drawer locked closed.
 */
package com.eclipsesource.tabris.android

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.TabrisDrawerLayout

class TabrisView(scope: ActivityScope) : TabrisDrawerLayout(scope) {

  /**
   * Setting this removes the previous content view and inserts the new one as child index 0, ahead
   * of the inflated children.
   */
  var contentView: View? = null
    set(value) {
      field?.let { removeView(it) }
      field = value
      addView(value, 0)
    }

  init {
    val contextThemeWrapper = ContextThemeWrapper(
            context,
            R.style.Theme_Tabris_Light
    )
    LayoutInflater.from(contextThemeWrapper)
            .inflate(R.layout.tabris_main, this, true)
    appDrawerLockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED
  }
}
