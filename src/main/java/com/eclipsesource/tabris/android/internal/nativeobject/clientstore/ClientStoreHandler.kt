package com.eclipsesource.tabris.android.internal.nativeobject.clientstore

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Object

/**
 * The app's persistent key/value store (localStorage). The native object is the SharedPreferences
 * itself, so the dev tools' "clear local storage" finds and clears it.
 */
class ClientStoreHandler(private val scope: Scope) : ObjectHandler<SharedPreferences> {

  override val type = "tabris.ClientStore"

  /**
   * Every ClientStore shares this one preferences file, whatever its id, so all of them see the
   * same entries.
   */
  override fun create(id: String, properties: V8Object): SharedPreferences =
      scope.context.getSharedPreferences(".tabris-android-client-store", Context.MODE_PRIVATE)

  override fun call(nativeObject: SharedPreferences, method: String, properties: V8Object): Any? =
      when (method) {
        "setItem" -> nativeObject.edit { putString(properties.getString("key"), properties.getString("value")) }
        "getItem" -> nativeObject.getString(properties.getString("key"), null)
        "removeItem" -> nativeObject.edit { remove(properties.getString("key")) }
        "clear" -> nativeObject.edit { clear() }
        "keys" -> nativeObject.all.keys.toList()
        else -> null
      }
}
