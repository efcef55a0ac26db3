/*
 * Shows or hides both scrollbars together, whatever the direction; a null value counts as visible,
 * so both get enabled.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.BooleanProperty

object ScrollbarVisibleProperty : BooleanProperty<View>("scrollbarVisible", setter = { view, visible ->
  view.isHorizontalScrollBarEnabled = visible ?: true
  view.isVerticalScrollBarEnabled = visible ?: true
})
