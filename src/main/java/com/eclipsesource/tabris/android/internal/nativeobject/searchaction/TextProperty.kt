package com.eclipsesource.tabris.android.internal.nativeobject.searchaction

import com.eclipsesource.tabris.android.StringProperty

/**
 * A null text clears the search field; setting the text sends no "input" event.
 */
object TextProperty : StringProperty<SearchAction>(
  "text",
  { action, text -> action.text = text ?: "" },
  { action -> action.text }
)
