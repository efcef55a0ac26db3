/*
 * Maps the "selection" property onto ProgressBar.selection. Null resets it to 0, and the change is
 * animated.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.IntProperty

object SelectionProperty : IntProperty<ProgressBar>(
    name = "selection",
    setter = { progressBar, value -> progressBar.selection = value ?: 0 }
)
