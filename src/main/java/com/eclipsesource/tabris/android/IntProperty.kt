/*
 * Specialises CallbackProperty for Int values with optional setter and getter.
 */
package com.eclipsesource.tabris.android

open class IntProperty<T : Any>(
  name: String,
  setter: ((T, Int?) -> Unit)? = null,
  getter: ((T) -> Any?)? = null,
) : CallbackProperty<T, Int>(name, Int::class, setter, getter)
