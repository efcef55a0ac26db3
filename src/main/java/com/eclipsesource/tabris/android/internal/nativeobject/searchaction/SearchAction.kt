package com.eclipsesource.tabris.android.internal.nativeobject.searchaction

import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.TabrisToolbar

/**
 * An action whose menu item holds a SearchView: selecting the item opens the search field, typing
 * sends "input" and submitting sends "accept", each with the text.
 */
class SearchAction(private val scope: ActivityScope) : Action(scope) {

  val searchView = SearchView(scope.activity)

  private var settingText = false

  var text: String
    get() = searchView.query.toString()
    set(value) {
      // The flag is set only for changes made from here. While it is set, onQueryTextChange sends
      // no "input".
      settingText = true
      searchView.setQuery(value, false)
      settingText = false
    }

  var message: String?
    get() = searchView.queryHint?.toString()
    set(value) {
      searchView.queryHint = value
    }

  init {
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String): Boolean {
        if (!settingText) scope.remoteObject(this@SearchAction)?.notify("input", "text", newText)
        // Returning true marks the change as handled.
        return true
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        scope.remoteObject(this@SearchAction)?.notify("accept", "text", query)
        return true
      }
    })
  }

  /**
   * The item's click listener returns false, so that the item goes on to expand the search field.
   */
  override fun attachToMenu(toolbar: TabrisToolbar) {
    super.attachToMenu(toolbar)
    // This runs after super.attachToMenu, which provides the menu item.
    menuItem?.actionView = searchView
    menuItem?.setOnMenuItemClickListener {
      scope.remoteObject(this)?.notify("select")
      false
    }
  }

  override fun detach() {
    // The action view is cleared while the menu item still exists, before super.detach().
    menuItem?.actionView = null
    super.detach()
  }

  override fun createShowAsActionFlags() =
    super.createShowAsActionFlags() or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW

  /**
   * Expanding clears the field without an "input" event.
   */
  fun open() {
    settingText = true
    menuItem?.expandActionView()
    settingText = false
  }
}
