/*
 * Extension helpers for Android views, used by the layout and touch code. Measure specs are
 * loosened to UNSPECIFIED when the tabris layout params ask for WRAP_CONTENT. Children can be
 * walked last to first, and ancestors of a given type are searched upward. A view counts as
 * needing its clickable flag only if it has a ripple foreground or a touch listener registered in
 * the scope's listener registry. The enabled flag is stored in a view tag rather than in a field.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.TabrisConstraintLayout
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchEventTouchListener
import com.eclipsesource.tabris.android.internal.nativeobject.view.TouchListenerHolder

/**
 * Returns an UNSPECIFIED spec only when the target width is WRAP_CONTENT; a view without tabris
 * layout params keeps the given spec, because the null-safe comparison is then false.
 */
fun View.unconstrainWidthSpec(spec: Int) =
  if (tabrisParams?.targetWidth == WRAP_CONTENT) {
    createUnspecifiedSpec()
  } else {
    spec
  }

fun View.unconstrainHeightSpec(spec: Int) =
  if (tabrisParams?.targetHeight == WRAP_CONTENT) {
    createUnspecifiedSpec()
  } else {
    spec
  }

/**
 * Null when the layout params are of any other type or are null.
 */
val View.tabrisParams: TabrisConstraintLayout.LayoutParams?
  get() = layoutParams as? TabrisConstraintLayout.LayoutParams

private fun createUnspecifiedSpec() = MeasureSpec.makeMeasureSpec(0, UNSPECIFIED)

fun ViewGroup.childrenReversed(): Iterator<View> = object : Iterator<View> {

  // The child count is read once when the iterator is created, so children added later are not
  // visited.
  private var index = childCount - 1

  override fun hasNext() = index >= 0

  override fun next(): View = getChildAt(index--) ?: throw IndexOutOfBoundsException()

}

/**
 * True only when the view has neither a ripple foreground on API 23 or later nor a touch event
 * listener registered for its remote object.
 */
fun View.shouldRemoveClickable(scope: Scope) =
  !isShowTouchEnabled() && !hasTouchListener(scope, this)

private fun View.isShowTouchEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
  foreground is RippleDrawable

private fun hasTouchListener(scope: Scope, view: View): Boolean {
  val remoteObject = scope.remoteObject(view) ?: return false
  // The registry entry for the object's id must be a Set; a missing entry or any other value
  // counts as no listener.
  val set = scope.listenerRegistry.registry[remoteObject.id] as? Set<*> ?: return false
  val touchListenerHolder = set
    .find { it is TouchListenerHolder }
    .let { it as? TouchListenerHolder }
    ?: return false
  return touchListenerHolder.listeners.any { it is TouchEventTouchListener }
}

fun View.getBoundsInWindow(): Rect {
  val location = IntArray(2)
  getLocationInWindow(location)
  // Window coordinates of the top-left corner plus the current size; for example, location (10,
  // 20) with size 100x50 gives Rect(10, 20, 110, 70).
  return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

inline fun <reified T : ViewGroup> View.findParent(): T? {
  var parent = getParent()
  // The walk stops at the first ancestor that is not a View and then returns null.
  while (parent is View) {
    if (parent is T) {
      return parent
    } else {
      parent = parent.getParent()
    }
  }
  return null
}

/**
 * Defaults to true while no tag has been set.
 */
var View.enabledState: Boolean
  get() = getTag(R.id.enabled_state) as? Boolean ?: true
  set(value) = setTag(R.id.enabled_state, value)

@get:JvmName("boundsInWindowOf")
val View.boundsInWindow: Rect
  get() = getBoundsInWindow()

@JvmName("updateEnabledState")
fun View.setEnabledState(enabled: Boolean) {
  enabledState = enabled
}
