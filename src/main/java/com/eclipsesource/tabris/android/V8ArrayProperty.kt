/*
 * Property holding V8Array values. It hands the name, optional setter and getter, and V8Array as
 * the value class to CallbackProperty.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Array

open class V8ArrayProperty<T : Any>(
        name: String,
        setter: ((T, V8Array?) -> Unit)? = null,
        getter: ((T) -> Any?)? = null
) : CallbackProperty<T, V8Array>(name, V8Array::class, setter, getter)
