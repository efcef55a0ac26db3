/*
 * Script property named layout that applies container flex settings to a FlexLayout and ignores
 * other view groups. Each key in the object is looked up by name and written, an absent key or a
 * null object leaves that setting alone, and an unknown name writes null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.ViewGroup
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull

object LayoutProperty : V8ObjectProperty<ViewGroup>("layout", { viewGroup, layout ->
  if (viewGroup is FlexLayout) {
    layout?.getStringOrNull("flexDirection")?.let { viewGroup.flexDirection = FlexDirection.find(it) }
    layout?.getStringOrNull("flexWrap")?.let { viewGroup.flexWrap = FlexWrap.find(it) }
    layout?.getStringOrNull("justifyContent")?.let { viewGroup.justify = Justify.find(it) }
    layout?.getStringOrNull("alignItems")?.let { viewGroup.alignItems = AlignItems.find(it) }
    layout?.getStringOrNull("alignContent")?.let { viewGroup.alignContent = AlignContent.find(it) }
  }
})
