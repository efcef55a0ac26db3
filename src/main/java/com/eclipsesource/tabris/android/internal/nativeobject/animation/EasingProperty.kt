/*
 * Passes "easing" to setEasing; unknown names leave no interpolator set.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.StringProperty

object EasingProperty : StringProperty<Animation>("easing", { animation, value ->
    animation.setEasing(value)
})
