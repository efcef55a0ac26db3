package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.ViewGroup
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull

object LayoutProperty : V8ObjectProperty<ViewGroup>("layout", { layout ->
  if (this is FlexLayout) {
    // Keys missing from the layout object leave the current value unchanged, but an unknown string
    // clears it to null.
    layout?.getStringOrNull("flexDirection")?.let { flexDirection = FlexDirection.find(it) }
    layout?.getStringOrNull("flexWrap")?.let { flexWrap = FlexWrap.find(it) }
    layout?.getStringOrNull("justifyContent")?.let { justify = Justify.find(it) }
    layout?.getStringOrNull("alignItems")?.let { alignItems = AlignItems.find(it) }
    layout?.getStringOrNull("alignContent")?.let { alignContent = AlignContent.find(it) }
  }
})
