/*
 * Focusable view contract: keepFocus stops clearing on outside touches, and registeredObject looks
 * up the remote object to notify.
 */
package com.eclipsesource.tabris.android.internal

import android.view.View

interface FocusTarget {
  var keepFocus: Boolean
  val registeredObject: View?
}
