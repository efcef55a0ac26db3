package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.FloatProperty

/**
 * "opacity" is the view's alpha, 0 to 1; null makes the view opaque again.
 */
object OpacityProperty : FloatProperty<View>("opacity", { view, opacity ->
  view.alpha = opacity ?: 1f
})
