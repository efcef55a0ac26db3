package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.IntProperty

/**
 * A missing repeat becomes 0; -1 is kept as is.
 */
object RepeatProperty : IntProperty<Animation>(
  name = "repeat",
  set = { animation, repeat ->
    animation.repeat = when (repeat) {
      -1 -> -1
      else -> repeat ?: 0
    }
  }
)
