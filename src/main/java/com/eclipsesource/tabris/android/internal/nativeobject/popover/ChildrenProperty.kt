/*
 * Lets a Popover take the "children" property by passing it to the composite's own children
 * property.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.popover

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Array

/**
 * Children go into the popover's content composite.
 */
class ChildrenProperty(
  scope: ActivityScope,
  private val childrenProperty: com.eclipsesource.tabris.android.internal.nativeobject.composite.ChildrenProperty =
    com.eclipsesource.tabris.android.internal.nativeobject.composite.ChildrenProperty(scope)
) : V8ArrayProperty<Popover>("children") {

  override fun set(popover: Popover, children: V8Array?) {
    // A null array is passed on as it is.
    childrenProperty.set(popover.content, children)
  }
}
