/*
 * Maps "actionColor" onto the navigation view's toolbar action color, converting a color tuple to
 * a color int on set and back on get; null stays null both ways.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.toColorTuple

object ActionColorProperty : V8ArrayProperty<NavigationView>(
  "actionColor",
  { navigationView, colorTuple ->
    navigationView.toolbar.actionColor = colorTuple?.toColorInt()
  },
  {
    it.toolbar.actionColor?.toColorTuple()
  }
)
