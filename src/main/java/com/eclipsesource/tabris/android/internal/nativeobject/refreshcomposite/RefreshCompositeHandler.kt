/*
 * Registers the "tabris.RefreshComposite" native type; each create builds a fresh
 * RefreshComposite. The property list extends the base view properties with refreshEnabled and
 * refreshIndicator and swaps in the children property that targets the inner composite.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class RefreshCompositeHandler(private val scope: ActivityScope) : ViewHandler<RefreshComposite>(scope) {
  override val type = "tabris.RefreshComposite"

  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(ChildrenProperty(scope)) + listOf(RefreshEnabledProperty, RefreshIndicatorProperty)
  }

  override fun create(id: String, properties: V8Object) = RefreshComposite(scope)
}
