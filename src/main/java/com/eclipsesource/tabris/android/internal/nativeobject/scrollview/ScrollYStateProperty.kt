/*
 * Reports the id of a vertical scroll view's current scroll state, such as "scroll"; any other
 * view reports null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.AnyProperty

object ScrollYStateProperty : AnyProperty<View>("scrollYState", getter = { view ->
  (view as? TabrisVerticalScrollView)?.scrollStateTracker?.scrollState?.id
})
