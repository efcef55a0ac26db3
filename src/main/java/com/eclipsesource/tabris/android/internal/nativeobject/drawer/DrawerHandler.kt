/*
 * Binds the tabris.Drawer type to the app drawer inside the activity's TabrisView rather than
 * creating a new view. Method calls open or close that drawer, the enabled property switches its
 * lock mode, and destroying it locks it closed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.TabrisView
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

open class DrawerHandler(private val scope: ActivityScope) : CompositeHandler<ViewGroup>(scope) {

  override val type = "tabris.Drawer"
  override val properties: List<Property<*, *>> by lazy {
    replaceOrAdd(super.properties, EnabledProperty(scope))
  }
  /**
   * Resolved once per handler on first use by create, call or destroy, so the open/close event
   * listener is registered only once.
   */
  private val drawerLayout: TabrisView by lazy {
    scope.tabrisView.also { it.addDrawerListener(OpenCloseListener(scope)) }
  }

  override fun call(nativeObject: ViewGroup, method: String, properties: V8Object) = when (method) {
    "open" -> drawerLayout.openAppDrawer()
    "close" -> drawerLayout.closeAppDrawer()
    else -> null
  }

  override fun destroy(view: ViewGroup) {
    super.destroy(view)
    drawerLayout.appDrawerLockMode = LOCK_MODE_LOCKED_CLOSED
  }

  override fun create(id: String, properties: V8Object): Composite = drawerLayout.appDrawer

}
