/*
 * Binds the tabris.InactivityTimer type to InactivityTimer: create ignores the passed properties,
 * delay is the only property, and start and cancel are dispatched by method name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

internal open class InactivityTimerHandler(private val scope: ActivityScope) : ObjectHandler<InactivityTimer> {

  override val type: String = "tabris.InactivityTimer"
  override val properties: List<Property<*, *>> by lazy { listOf(DelayProperty) }

  override fun create(id: String, properties: V8Object): InactivityTimer = InactivityTimer(scope)

  override fun call(timer: InactivityTimer, method: String, properties: V8Object): Unit? {
    // Known methods yield Unit and unknown names yield null.
    return when (method) {
      "start" -> timer.start()
      "cancel" -> timer.cancel()
      else -> null
    }
  }

  /**
   * Cancels any pending timeout and unregisters the timer's input listeners.
   */
  override fun destroy(timer: InactivityTimer) {
    timer.destroy()
  }
}
