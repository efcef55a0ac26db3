/*
 * Declares a callback property whose value type is String, with optional setter and getter.
 */
package com.eclipsesource.tabris.android

open class StringProperty<T : Any>(name: String,
                             setter: ((T, String?) -> Unit)? = null,
                             getter: ((T) -> Any?)? = null)
  : CallbackProperty<T, String>(name, String::class, setter, getter)
