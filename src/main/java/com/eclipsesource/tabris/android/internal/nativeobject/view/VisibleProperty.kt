/*
 * A false value makes the view INVISIBLE; any other value, including null, makes it VISIBLE.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.BooleanProperty

internal object VisibleProperty : BooleanProperty<View>("visible",
    { view, value ->
      view.visibility = if (value == false) View.INVISIBLE else View.VISIBLE
    }
)
