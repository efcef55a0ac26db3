/*
 * Binds the boolean "reverse" property to Animation.setReverse, treating a null value as false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.BooleanProperty

object ReverseProperty : BooleanProperty<Animation>(
  name = "reverse",
  setter = { animation, value -> animation.setReverse(value ?: false) }
)
