package com.eclipsesource.tabris.android.internal.toolkit.util

import com.eclipsesource.tabris.android.RemoteObject

/**
 * Tells whether a listen call for one of a group of events needs a native listener attached, or
 * allows the shared one to be removed.
 */
class ListenEventTester(private val events: Array<String>) {

  /**
   * True only when listening is switched on for an event of the group. Events outside it never
   * need the listener.
   */
  fun requiresListener(event: String, listen: Boolean) = listen && event in events

  /**
   * True when an event of the group is unlistened and the remote object listens to none of them.
   */
  fun needsToRemoveListener(event: String, listen: Boolean, remoteObject: RemoteObject?) =
      !listen && event in events && events.none { remoteObject?.isListeningToEvent(it) == true }
}
