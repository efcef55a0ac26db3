package com.eclipsesource.tabris.android.internal.nativeobject.searchaction

import com.eclipsesource.tabris.android.StringProperty

/**
 * The hint shown in the empty search field.
 */
object MessageProperty : StringProperty<SearchAction>(
  "message",
  { action, message -> action.message = message },
  { action -> action.message }
)
