/*
 * Binds the integer "repeat" property to Animation.setRepeat, passing ValueAnimator.INFINITE
 * through and turning a missing (null) count into zero.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import android.animation.ValueAnimator
import com.eclipsesource.tabris.android.IntProperty

object RepeatProperty : IntProperty<Animation>(
  name = "repeat",
  setter = { animation, repeat ->
    animation.setRepeat(when (repeat) {
      ValueAnimator.INFINITE -> ValueAnimator.INFINITE
      else -> repeat ?: 0
    })
  }
)
