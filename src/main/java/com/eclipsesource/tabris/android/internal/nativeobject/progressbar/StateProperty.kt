/*
 * Maps the "state" string onto ProgressBar.State. A null or unrecognised value such as "busy"
 * falls back to NORMAL.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.StringProperty

object StateProperty : StringProperty<ProgressBar>(
    name = "state",
    setter = { progressBar, value -> progressBar.state = ProgressBar.State.find(value) ?: ProgressBar.State.NORMAL }
)
