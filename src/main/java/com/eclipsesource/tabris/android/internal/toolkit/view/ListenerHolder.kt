package com.eclipsesource.tabris.android.internal.toolkit.view

/**
 * Holds several listeners where the platform accepts only one; subclasses pass each event on to
 * all of them.
 */
open class ListenerHolder<L> {

  private val mutableListeners = mutableListOf<L>()

  /**
   * Returns a copy, so listeners may add or remove themselves while an event is passed on.
   */
  val listeners: List<L>
    get() = mutableListeners.toList()

  fun add(listener: L) {
    mutableListeners.add(listener)
  }

  fun remove(listener: L) {
    mutableListeners.remove(listener)
  }

  inline fun <reified X : L> removeListeners() {
    listeners.filterIsInstance<X>().forEach { remove(it) }
  }
}
