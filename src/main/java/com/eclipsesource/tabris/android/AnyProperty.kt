/*
 * A property typed as Any that delegates to optional setter and getter callbacks.
 */
package com.eclipsesource.tabris.android

open class AnyProperty<T : Any>(
        name: String,
        setter: ((T, Any?) -> Unit)? = null,
        getter: ((T) -> Any?)? = null
) : CallbackProperty<T, Any>(name, Any::class, setter, getter)
