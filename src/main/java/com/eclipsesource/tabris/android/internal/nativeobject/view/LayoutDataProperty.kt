package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.nativeobject.composite.FlexLayout
import com.eclipsesource.tabris.android.internal.nativeobject.composite.TabrisConstraintLayout
import com.eclipsesource.v8.V8Object

/**
 * "layoutData" of any view: passed on to the layout data property of the view's parent layout, the
 * flex layout's or the constraint layout's (Composite). A view without such a parent, e.g. one not
 * yet added, ignores it.
 */
object LayoutDataProperty : V8ObjectProperty<View>("layoutData") {

  override fun set(view: View, layoutData: V8Object?) {
    when {
      // Flex is detected through the parent, constraint through the layout params. The first match
      // wins, so a flex child never takes the Composite path.
      view.parent is FlexLayout -> FlexLayoutLayoutDataProperty.set(view, layoutData)
      view.layoutParams is TabrisConstraintLayout.LayoutParams -> CompositeLayoutDataProperty.set(view, layoutData)
    }
  }
}
