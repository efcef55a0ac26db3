/*
 * Feeds "duration" to setDuration, using 0 when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.LongProperty

object DurationProperty : LongProperty<Animation>("duration", { animation, value ->
    animation.setDuration(value ?: 0)
})
