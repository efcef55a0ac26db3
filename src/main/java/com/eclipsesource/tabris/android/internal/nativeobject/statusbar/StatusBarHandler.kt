/*
 * Creates one plain StatusBar per tabris.StatusBar; its only property, displayMode, gets the
 * activity scope so that it can apply the flags to the window.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.statusbar

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class StatusBarHandler(private val scope: ActivityScope) : ObjectHandler<StatusBar> {

  override val type = "tabris.StatusBar"
  override val properties: List<Property<StatusBar, *>> = listOf(DisplayModeProperty(scope))

  override fun create(id: String, properties: V8Object) = StatusBar()
}
