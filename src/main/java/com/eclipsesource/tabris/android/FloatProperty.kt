package com.eclipsesource.tabris.android

/**
 * Property whose incoming value is typed as Float before the setter sees it.
 */
open class FloatProperty<T : Any>(
    name: String,
    setter: ((T, Float?) -> Unit)? = null,
    getter: ((T) -> Any?)? = null
) : CallbackProperty<T, Float>(name, Float::class, setter, getter)
