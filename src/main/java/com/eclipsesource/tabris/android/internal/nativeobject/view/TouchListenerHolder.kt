package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.MotionEvent
import android.view.View
import com.eclipsesource.tabris.android.internal.toolkit.view.ListenerHolder

/**
 * The one touch listener of a view; it passes each touch on to all listeners held and reports it
 * consumed when any of them does.
 */
class TouchListenerHolder : ListenerHolder<View.OnTouchListener>(), View.OnTouchListener {

  /**
   * The listener is called before ||, so every listener sees the event, even after an earlier one
   * consumed it.
   */
  override fun onTouch(view: View, event: MotionEvent) =
      listeners.fold(false) { consumed, listener -> listener.onTouch(view, event) || consumed }
}
