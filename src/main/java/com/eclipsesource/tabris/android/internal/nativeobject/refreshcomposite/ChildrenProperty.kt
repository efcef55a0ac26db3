/*
 * Routes the "children" property of a RefreshComposite to its inner Composite, so children land in
 * that content container rather than in the swipe layout, reusing the composite handler's children
 * property built from the same scope.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.ChildrenProperty as CompositeChildrenProperty

class ChildrenProperty(scope: ActivityScope, private val childrenProperty: CompositeChildrenProperty = CompositeChildrenProperty(scope)) : V8ArrayProperty<RefreshComposite>("children", { refreshComposite, array ->
  childrenProperty.set(refreshComposite.composite, array)
})
