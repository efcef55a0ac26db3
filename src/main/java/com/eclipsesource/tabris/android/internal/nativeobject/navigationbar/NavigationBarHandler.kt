/*
 * Maps "tabris.NavigationBar" to a plain NavigationBar that holds system UI flags. Its single
 * property, displayMode, takes the scope so that it can push those flags to the window.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationbar

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class NavigationBarHandler(private val scope: ActivityScope) : ObjectHandler<NavigationBar> {

  override val type = "tabris.NavigationBar"
  override val properties: List<Property<NavigationBar, *>> = listOf(DisplayModeProperty(scope))

  override fun create(id: String, properties: V8Object) = NavigationBar()
}
