package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip

/**
 * Read-only "bounds": the view's [left, top, width, height] in dip, relative to its parent.
 */
object BoundsProperty : AnyProperty<View>("bounds", getter = { view ->
  listOf(view.left.toDip(view), view.top.toDip(view), view.width.toDip(view), view.height.toDip(view))
})
