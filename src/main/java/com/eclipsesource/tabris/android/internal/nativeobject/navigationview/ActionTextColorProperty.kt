/*
 * Maps "actionTextColor" onto the toolbar's action text color, converting a color tuple to a color
 * int on set and back on get; null stays null both ways.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.toColorTuple

object ActionTextColorProperty : V8ArrayProperty<NavigationView>(
  "actionTextColor",
  { navigationView, colorTuple ->
    navigationView.toolbar.actionTextColor = colorTuple?.toColorInt()
  },
  {
    it.toolbar.actionTextColor?.toColorTuple()
  }
)
