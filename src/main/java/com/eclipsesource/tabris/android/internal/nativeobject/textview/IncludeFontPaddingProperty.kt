/*
 * Sets the TextView's includeFontPadding from "includeFontPadding", falling back to true when the
 * value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.BooleanProperty

object IncludeFontPaddingProperty : BooleanProperty<TextView>("includeFontPadding", { view, value ->
  view.includeFontPadding = value ?: true
})
