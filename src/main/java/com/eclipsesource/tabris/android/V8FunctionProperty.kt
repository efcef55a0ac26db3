/*
 * Property holding V8Function values. It hands the name, optional setter and getter, and
 * V8Function as the value class to CallbackProperty.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Function

open class V8FunctionProperty<T : Any>(
        name: String,
        setter: ((T, V8Function?) -> Unit)? = null,
        getter: ((T) -> Any?)? = null
) : CallbackProperty<T, V8Function>(name, V8Function::class, setter, getter)
