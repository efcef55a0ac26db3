package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.v8.V8Object

/**
 * "tabris.ContentView": a Composite (or, with layout display "flex", a flex layout) that becomes
 * the content of the TabrisView, below the app drawer.
 */
class ContentViewHandler(private val scope: ActivityScope) : CompositeHandler<ViewGroup>(scope) {

  override val type = "tabris.ContentView"

  /**
   * Each created content view replaces the previous one on the TabrisView.
   */
  override fun create(id: String, properties: V8Object) =
      super.create(id, properties).also { scope.tabrisView.contentView = it }
}
