/*
 * Property delegate that keeps a Boolean under one SharedPreferences key; reads fall back to
 * default when the key is missing, and writes are saved with apply, which commits asynchronously.
 */
package com.eclipsesource.tabris.android.devtools

import android.content.SharedPreferences
import kotlin.reflect.KProperty

internal class BooleanPreference(
    private val prefs: SharedPreferences,
    private val key: String,
    private val default: Boolean = false,
) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getBoolean(key, default)
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        with(prefs.edit()) {
            putBoolean(key, value)
            apply()
        }
    }
}
