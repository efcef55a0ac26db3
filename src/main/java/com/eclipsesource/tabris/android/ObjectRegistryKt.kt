/*
 * Looks up a registry entry by an untyped key, yielding null for a null id.
 */
@file:JvmName("ObjectRegistryKt")

package com.eclipsesource.tabris.android

import java.util.concurrent.ConcurrentHashMap

@Suppress("UNCHECKED_CAST")
fun ConcurrentHashMap<*, ObjectRegistry.Entry>.getSafe(id: Any?) =
    id?.let { (this as Map<Any, ObjectRegistry.Entry>)[it] }
