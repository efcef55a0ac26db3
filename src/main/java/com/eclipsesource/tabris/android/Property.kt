package com.eclipsesource.tabris.android

import kotlin.reflect.KClass

/**
 * A named property of a native object. The protocol reads the incoming value as [type] and passes
 * it to [set], null when JS sent null or undefined.
 */
abstract class Property<out T, out V : Any>(val name: String, val type: KClass<*>) {

  abstract fun set(nativeObject: @UnsafeVariance T, value: @UnsafeVariance V?)

  /**
   * Returns null unless overridden, for properties that are set but never read back.
   */
  open fun get(nativeObject: @UnsafeVariance T): Any? = null
}
