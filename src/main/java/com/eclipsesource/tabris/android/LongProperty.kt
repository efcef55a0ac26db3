package com.eclipsesource.tabris.android

/**
 * Property whose incoming value is typed as Long before the setter sees it.
 */
open class LongProperty<T : Any>(
    name: String,
    setter: ((T, Long?) -> Unit)? = null,
    getter: ((T) -> Any?)? = null
) : CallbackProperty<T, Long>(name, Long::class, setter, getter)
