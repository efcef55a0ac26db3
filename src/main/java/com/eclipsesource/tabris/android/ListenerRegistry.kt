package com.eclipsesource.tabris.android

/**
 * Native listeners attached on behalf of remote objects, by object id.
 */
class ListenerRegistry {

  private val listeners = mutableMapOf<String, MutableSet<Any>>()

  /**
   * A read-only view of the same map. The inline unregister can only reach public members, and it
   * still mutates the sets inside.
   */
  val registry: Map<String, MutableSet<Any>> = listeners

  fun register(id: String, listener: Any) {
    listeners.getOrPut(id) { mutableSetOf() }.add(listener)
  }

  /**
   * Removes and returns the first listener of type [T] registered for the id.
   */
  inline fun <reified T> unregister(id: String): T? {
    val listener = registry[id]?.firstOrNull { it is T } ?: return null
    registry[id]?.remove(listener)
    return listener as T
  }

  fun unregisterAll(id: String) {
    listeners.remove(id)
  }
}
