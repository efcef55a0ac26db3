/*
 * Property holding V8Object values. It hands the name, optional setter and getter, and V8Object as
 * the value class to CallbackProperty.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Object

open class V8ObjectProperty<T : Any>(
        name: String,
        setter: ((T, V8Object?) -> Unit)? = null,
        getter: ((T) -> Any?)? = null
) : CallbackProperty<T, V8Object>(name, V8Object::class, setter, getter)
