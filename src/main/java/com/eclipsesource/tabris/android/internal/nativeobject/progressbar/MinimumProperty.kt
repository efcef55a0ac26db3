/*
 * Maps the "minimum" property onto ProgressBar.min, where null resets it to 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.IntProperty

object MinimumProperty : IntProperty<ProgressBar>(
    name = "minimum",
    setter = { progressBar, value -> progressBar.min = value ?: 0 }
)
