/*
 * Applies "text": a TabrisTextView goes through its markup-aware setter, and any other TextView
 * gets empty text for null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.StringProperty

object TextProperty : StringProperty<TextView>("text", { view, value ->
  if (view is TabrisTextView) {
    view.setTextWithMarkup(value)
  }
  else {
    view.text = value ?: ""
  }
})
