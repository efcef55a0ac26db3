/*
 * Sets the timer's delay in milliseconds; null becomes 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import com.eclipsesource.tabris.android.LongProperty

internal object DelayProperty : LongProperty<InactivityTimer>("delay", { timer, value: Long? ->
  timer.delay = value ?: 0
})
