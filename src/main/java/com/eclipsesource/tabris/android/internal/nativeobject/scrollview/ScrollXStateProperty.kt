/*
 * Reports the id of a horizontal scroll view's current scroll state, such as "drag"; any other
 * view reports null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.AnyProperty

object ScrollXStateProperty : AnyProperty<View>("scrollXState", getter = { view ->
  (view as? TabrisHorizontalScrollView)?.scrollStateTracker?.scrollState?.id
})
