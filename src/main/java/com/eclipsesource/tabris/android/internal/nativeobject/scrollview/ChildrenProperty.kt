/*
 * Applies the "children" property of a scroll view to the inner container that holds its content
 * rather than to the scroll view itself, handing the array on to the composite children property.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import android.view.ViewGroup

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Array

class ChildrenProperty(
  scope: ActivityScope,
  private val childrenProperty: com.eclipsesource.tabris.android.internal.nativeobject.composite.ChildrenProperty =
    com.eclipsesource.tabris.android.internal.nativeobject.composite.ChildrenProperty(scope)
) : V8ArrayProperty<View>("children") {

  override fun set(scrollView: View, children: V8Array?) {
    val container: ViewGroup? = when (scrollView) {
      is TabrisHorizontalScrollView -> scrollView.container
      is TabrisVerticalScrollView -> scrollView.container
      else -> null
    }
    // A view that is neither scroll view type yields no container, so the call then does nothing.
    container?.apply { childrenProperty.set(this, children) }
  }

}
