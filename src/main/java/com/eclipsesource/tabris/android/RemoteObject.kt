/*
 * Tracks which event types a remote object listens to and forwards an event to the JavaScript
 * bridge only for those types, returning the bridge's result or null otherwise. Equality and hash
 * code cover both the id and the current listener list, so they change as listeners are added or
 * removed.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.tabris.android.internal.javascript.V8Bridge

class RemoteObject(val id: String, private val bridge: V8Bridge) {

  /**
   * A list, not a set: adding the same type twice keeps two entries, so a single removeListen call
   * still leaves that type listened to.
   */
  private val listeners = mutableListOf<String>()

  fun addListen(eventType: String) {
    listeners.add(eventType)
  }

  fun removeListen(eventType: String) {
    listeners.remove(eventType)
  }

  fun isListeningToEvent(eventType: String): Boolean = eventType in listeners


  fun notify(eventType: String, key: String, value: Any?): Any? {
    return notify(eventType, mapOf(key to value))
  }

  fun notify(eventType: String, arguments: Map<String, Any?> = mapOf()): Any? {
    if (eventType in listeners) {
      return bridge.notifyEvent(id, eventType, arguments)
    }
    return null
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as RemoteObject

    if (id != other.id) return false
    if (listeners != other.listeners) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + listeners.hashCode()
    return result
  }


}
