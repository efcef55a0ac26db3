/*
 * Maps the drawer's enabled property onto the app drawer lock mode of the activity's TabrisView
 * and ignores the composite passed in.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_UNLOCKED
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

class EnabledProperty(private val scope: ActivityScope) : BooleanProperty<Composite>(name = "enabled") {

  override fun set(composite: Composite, enabled: Boolean?) {
    // Only true unlocks the drawer; false and null both lock it closed.
    scope.tabrisView.appDrawerLockMode =
        if (enabled == true) LOCK_MODE_UNLOCKED else LOCK_MODE_LOCKED_CLOSED
  }
}
