/*
 * Maps the "maximum" property onto ProgressBar.max, where null resets it to 0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.IntProperty

object MaximumProperty : IntProperty<ProgressBar>(
    name = "maximum",
    setter = { progressBar, value -> progressBar.max = value ?: 0 }
)
