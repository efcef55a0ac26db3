/*
 * Drawer layout for the activity that holds an app drawer, found by resource id, and an optional
 * end-edge drawer, with opening, closing and lock mode for both. On construction it registers for
 * key events so that the back key closes an open drawer, end drawer first. It also hides the soft
 * keyboard whenever the dev tools console drawer closes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.drawer

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

open class TabrisDrawerLayout(private val scope: ActivityScope) : DrawerLayout(scope.activity),
    Events.KeyDownListener {

  /**
   * Looked up on first access, so the child with this id must exist by then; its width is capped
   * at 320 dp.
   */
  val appDrawer: Composite by lazy {
    findViewById<Composite>(R.id.tabris_app_drawer).also { drawer ->
      drawer.scope = scope
      drawer.layoutParams.width = getOptimalDrawerWidth(scope.activity, 320)
    }
  }

  /**
   * Recomputed on every access as the first child whose gravity is exactly END, or null.
   */
  private val endDrawer: View?
    get() = children.firstOrNull {
      (it.layoutParams as? LayoutParams)?.gravity == Gravity.END
    }

  var appDrawerLockMode
    get() = getDrawerLockMode(appDrawer)
    set(value) =
      setDrawerLockMode(value, appDrawer)

  /**
   * Without an end drawer, the getter reports LOCK_MODE_UNDEFINED and the setter does nothing.
   */
  var endDrawerLockMode
    get() = endDrawer?.let { getDrawerLockMode(it) } ?: LOCK_MODE_UNDEFINED
    set(value) {
      endDrawer?.let { setDrawerLockMode(value, it) }
    }

  override val keyDownPriority: Events.KeyDownListener.Priority = Events.KeyDownListener.Priority.HIGH

  init {
    scope.events.addKeyDownListener(this)
    addDrawerListener(
        object : SimpleDrawerListener() {
          override fun onDrawerClosed(drawerView: View) {
            if (drawerView == scope.devTools?.console) {
              val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
              imm.hideSoftInputFromWindow(windowToken, 0)
            }
          }
        })
  }

  /**
   * Returning true consumes the back key; the app drawer is checked only when no end drawer is
   * open.
   */
  override fun onKeyDown(keyEvent: KeyEvent): Boolean {
    if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
      val endDrawer = endDrawer
      if (endDrawer != null && isDrawerOpen(endDrawer)) {
        closeDrawer(endDrawer)
        return true
      } else if (isDrawerView(appDrawer) && isDrawerOpen(appDrawer)) {
        closeDrawer(appDrawer)
        return true
      }
    }
    return false
  }

  open fun openAppDrawer() {
    // The isDrawerView check keeps openDrawer from being called on a view without edge gravity,
    // which DrawerLayout rejects with an exception.
    if (isDrawerView(appDrawer) && appDrawerLockMode == LOCK_MODE_UNLOCKED) {
      openDrawer(appDrawer)
    }
  }

  open fun closeAppDrawer() {
    if (isDrawerView(appDrawer)) {
      closeDrawer(appDrawer)
    }
  }

  fun openEndDrawer(animated: Boolean = true) {
    endDrawer?.let { openDrawer(it, animated) }
  }

  fun closeEndDrawer(animated: Boolean = true) {
    endDrawer?.let { closeDrawer(it, animated) }
  }

  // A view counts as a drawer when its absolute gravity places it at the start or end edge
  private fun isDrawerView(view: View): Boolean {
    val gravity =
        Gravity.getAbsoluteGravity((view.layoutParams as LayoutParams).gravity, view.layoutDirection)
    return gravity and Gravity.END != 0 || gravity and Gravity.START != 0
  }
}
