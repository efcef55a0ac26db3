/*
 * A property whose reads and writes are delegated to optional lambdas given at construction. When
 * a callback is absent, set does nothing and get returns null.
 */
package com.eclipsesource.tabris.android

import kotlin.reflect.KClass

open class CallbackProperty<T : Any, V : Any>(
    name: String,
    type: KClass<*>,
    private val setter: ((T, V?) -> Unit)? = null,
    private val getter: ((T) -> Any?)? = null
) : Property<T, V>(name, type) {
    override fun set(nativeObject: T, value: V?) {
        setter?.invoke(nativeObject, value)
    }

    override fun get(nativeObject: T): Any? {
        return getter?.invoke(nativeObject)
    }
}
