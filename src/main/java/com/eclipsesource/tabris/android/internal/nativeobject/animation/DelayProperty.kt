/*
 * Feeds "delay" to setDelay, using 0 when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.LongProperty

object DelayProperty : LongProperty<Animation>("delay", { animation, value ->
    animation.setDelay(value ?: 0)
})
