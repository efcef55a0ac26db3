/*
 * Toggles whether the user can select the TextView's text; a null value makes it unselectable.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.BooleanProperty

object SelectableProperty : BooleanProperty<TextView>("selectable",
      { view, value -> view.setTextIsSelectable(value ?: false) })
