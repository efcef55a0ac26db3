/*
 * Maps type names to object handlers. Registering a handler whose type is already present replaces
 * the earlier one, and a lookup returns null for an unknown type.
 */
package com.eclipsesource.tabris.android.internal.nativeobject

import com.eclipsesource.tabris.android.ObjectHandler

class ObjectHandlerRegistry {

  private var handlers = mutableMapOf<String, ObjectHandler<*>>()

  @Suppress("unchecked_cast")
  fun findByType(type: String) = handlers[type] as? ObjectHandler<Any>

  fun register(vararg handlers: ObjectHandler<*>) {
    handlers.forEach { this.handlers[it.type] = it }
  }

  fun register(handlers: List<ObjectHandler<*>>) {
    handlers.forEach { this.handlers[it.type] = it }
  }

}
