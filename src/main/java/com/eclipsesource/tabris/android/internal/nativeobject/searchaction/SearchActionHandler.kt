/*
 * Registers "tabris.SearchAction" as a kind of action that adds text and message to the inherited
 * action properties and gets a new SearchAction for each object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.searchaction

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.action.ActionHandler
import com.eclipsesource.v8.V8Object

class SearchActionHandler(private val scope: ActivityScope) : ActionHandler<SearchAction>(scope) {

  override val type = "tabris.SearchAction"

  override val properties: List<Property<*, *>> = super.properties + listOf(
    TextProperty,
    MessageProperty
  )

  override fun create(id: String, properties: V8Object) = SearchAction(scope)

  /**
   * "open" expands the search field; other methods are ignored.
   */
  override fun call(action: SearchAction, method: String, properties: V8Object): Any? {
    if (method == "open") action.open()
    // No method returns a value to JS.
    return null
  }
}
