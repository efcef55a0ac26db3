/*
 * Binds the string "target" property to Animation.setTarget, forwarding the value, null included,
 * unchanged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.StringProperty

object TargetProperty : StringProperty<Animation>(
  name = "target",
  setter = { animation, target -> animation.setTarget(target) }
)
