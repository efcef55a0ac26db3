/*
 * A native action shown either as a toolbar menu item or as a toolbar's navigation action. Each
 * property setter pushes its new value into the menu item through update() and then asks the
 * toolbar to refresh its actions. Attaching first detaches from any previous toolbar. Detaching
 * removes the old menu item and clears the navigation action if it pointed at this action.
 * Selecting the menu item sends a select event to the remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.MenuItem.OnMenuItemClickListener
import android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
import android.view.MenuItem.SHOW_AS_ACTION_NEVER
import android.view.View

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationView
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.TabrisToolbar

open class Action(private val scope: ActivityScope) {

  internal var toolbar: TabrisToolbar? = null

  var menuItem: MenuItem? = null
    protected set

  var title: String = ""
    set(value) {
      field = value
      update()
    }

  var image: Drawable? = null
    set(value) {
      field = value
      update()
    }

  var placement: Placement? = Placement.DEFAULT
    set(value) {
      field = value
      update()
    }

  var enabled: Boolean = true
    set(value) {
      field = value
      update()
    }

  var visible: Boolean = true
    set(value) {
      field = value
      update()
    }

  /**
   * Only records the toolbar; no menu item is created, so update() only refreshes the toolbar.
   */
  open fun attachToNavigationAction(toolbar: TabrisToolbar) {
    detach()
    this.toolbar = toolbar
  }

  open fun attachToMenu(toolbar: TabrisToolbar) {
    detach()
    this.toolbar = toolbar
    // A freshly generated view id serves as the item id, and detach() later uses it to remove the
    // item.
    menuItem = toolbar.menu.add(Menu.NONE, View.generateViewId(), Menu.NONE, title).also {
      it?.setOnMenuItemClickListener(ActionClickListener(scope, this))
    }
    update()
  }

  open fun detach() {
    if (menuItem != null && toolbar?.menu != null) {
      toolbar?.menu?.removeItem(menuItem?.itemId!!)
    }
    ((toolbar?.parent) as? NavigationView)?.run {
      if (navigationAction == this@Action) {
        navigationAction = null
      }
    }
    toolbar = null
    menuItem = null
  }

  private fun update() {
    menuItem?.let {
      it.title = title
      it.icon = image
      it.isVisible = visible
      // Elvis binds tighter than &&, so the item is enabled only if both the action and its
      // toolbar are enabled; with no toolbar it is disabled.
      it.isEnabled = enabled && toolbar?.isEnabled ?: false
      it.setShowAsAction(createShowAsActionFlags())
    }
    toolbar?.updateActions()
  }

  open fun createShowAsActionFlags(): Int {
    // Only OVERFLOW keeps the item out of the toolbar; DEFAULT, NAVIGATION and a null placement
    // all show it if there is room.
    return when (placement) {
      Action.Placement.OVERFLOW -> SHOW_AS_ACTION_NEVER
      else -> SHOW_AS_ACTION_IF_ROOM

    }
  }

  class ActionClickListener(
    private val scope: ActivityScope,
    private val action: Action
  ) : OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
      scope.remoteObject(action)?.notify("select")
      // Returning true marks the click as handled.
      return true
    }

  }

  enum class Placement(private val id: String) {

    DEFAULT("default"),
    OVERFLOW("overflow"),
    NAVIGATION("navigation");

    companion object {

      /**
       * Returns null for an id that matches no placement, including a null id.
       */
      fun find(id: String?) = Placement.values().firstOrNull { placement -> placement.id == id }

    }

  }

}
