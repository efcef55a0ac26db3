package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.LayoutProperty as CompositeLayoutProperty

/**
 * The layout (flex direction, justification, alignment) applies to the inner container, which
 * holds the children.
 */
object LayoutProperty : V8ObjectProperty<View>("layout", { scrollView, layout ->
  when (scrollView) {
    is TabrisHorizontalScrollView -> scrollView.container
    is TabrisVerticalScrollView -> scrollView.container
    else -> null
  }?.let { CompositeLayoutProperty.set(it, layout) }
})
