/*
 * Resolves a navigation view's child ids to native objects and splits them into actions and pages.
 * Actions rebuild the toolbar menu and pick the navigation action. Pages are matched against the
 * page stack by position: differing pages are detached from any previous stack and added at that
 * index, and surplus pages are then removed from the top.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import androidx.core.view.get
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.asSequence
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page
import com.eclipsesource.v8.V8Array

class ChildrenProperty(val scope: ActivityScope) : V8ArrayProperty<NavigationView>("children") {
  override fun set(navigationView: NavigationView, childrenIds: V8Array?) {
    // Ids missing from the registry become null and are dropped by the type filters below; a null
    // id array clears the menu, the navigation action and every page.
    val children = childrenIds?.asSequence<String>()
      ?.map { scope.objectRegistry.registryById.getSafe(it)?.nativeObject }

    handleActions(navigationView, children?.mapNotNull { it as? Action } ?: emptySequence())
    handlePages(navigationView, children?.mapNotNull { it as? Page } ?: emptySequence())
  }

  private fun handleActions(navigationView: NavigationView, actions: Sequence<Action>) {
    navigationView.toolbar.menu.clear()
    actions.filter { it.placement == Action.Placement.DEFAULT || it.placement == Action.Placement.OVERFLOW }
      .forEach { it.attachToMenu(navigationView.toolbar) }
    // Only the first NAVIGATION action is used; with none, the navigation action is reset to null.
    navigationView.navigationAction = actions.filter { it.placement == Action.Placement.NAVIGATION }.firstOrNull()
  }

  private fun handlePages(navigationView: NavigationView, pages: Sequence<Page>) {
    val stack = navigationView.stack
    pages.forEachIndexed { i, page ->
      if (i >= stack.getAlivePagesCount()) {
        stack.addPage(page)
      } else if (stack[i] != page) {
        removeFromParent(page)
        stack.addPage(page, i)
      }
    }
    // drop surplus pages from the top of the stack
    (stack.getAlivePagesCount() - 1 downTo pages.count()).forEach { index ->
      val page = stack[index] as Page
      // For example, 4 alive pages and 2 children remove indices 3 then 2; with no more alive
      // pages than children, the range is empty.
      stack.removePage(page)
    }
  }

  private fun removeFromParent(page: Page) {
    // The grandparent is read before removal because removing the view clears its parent link; the
    // old owner's toolbar is then refreshed for its new top page.
    val navigationView = page.viewGroup.parent?.parent as? NavigationView
    (page.viewGroup.parent as? StackLayout)?.removeView(page.viewGroup)
    navigationView?.updateToolbar(navigationView.stack.topPage)
  }
}
