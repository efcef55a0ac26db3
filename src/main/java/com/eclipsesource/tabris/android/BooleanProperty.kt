/*
 * A Boolean-typed callback property; the setter receives Boolean values and the getter may return
 * anything.
 */
package com.eclipsesource.tabris.android

open class BooleanProperty<T : Any>(
        name: String,
        setter: ((T, Boolean?) -> Unit)? = null,
        getter: ((T) -> Any?)? = null
) : CallbackProperty<T, Boolean>(name, Boolean::class, setter, getter)
