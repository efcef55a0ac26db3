/*
 * Maps "visible" to view visibility, where false gives INVISIBLE and true or null gives VISIBLE;
 * afterwards the folder reloads its data.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import android.view.View

import com.eclipsesource.tabris.android.BooleanProperty

object VisibleProperty : BooleanProperty<Tab>("visible", { tab, value ->
  tab.setVisibility(when (value) {
    false -> View.INVISIBLE
    else -> View.VISIBLE
  })
  tab.tabFolder?.notifyDataSetChanged()
})
