package com.eclipsesource.tabris.android.devtools.toolbar

import android.content.Intent
import androidx.appcompat.widget.PopupMenu
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events

/**
 * Dismisses the dev tools menu when the activity pauses, stops or is destroyed, so its popup
 * window does not outlive the activity's window.
 */
internal class PopupMenuStateListener(private val menu: PopupMenu) : Events.ActivityStateListener {

    override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
        when (activityState) {
            // Every other state, e.g. RESUME or NEW_INTENT, leaves an open menu as it is.
            ActivityState.PAUSE, ActivityState.STOP, ActivityState.DESTROY -> menu.dismiss()
            else -> Unit
        }
    }
}
