/*
 * Forwards drawer open and close callbacks as open and close events to the remote object
 * registered for the drawer view, and does nothing when none is found.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.ActivityScope

class OpenCloseListener(val scope: ActivityScope) : DrawerLayout.SimpleDrawerListener() {

  override fun onDrawerOpened(drawerView: View) {
    scope.remoteObject(drawerView)?.notify("open")
  }

  override fun onDrawerClosed(drawerView: View) {
    scope.remoteObject(drawerView)?.notify("close")
  }
}
