/*
 * Routes JS calls on a tabris.SecureStore to a SecureStore built on the scope's context, reading
 * each argument by name from the call's properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.securestore

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Object

class SecureStoreHandler(private val scope: Scope) : ObjectHandler<SecureStore> {

  override val type = "tabris.SecureStore"

  override fun create(id: String, properties: V8Object) = SecureStore(scope.context)

  /**
   * An unknown method name yields null; the known ones pass the SecureStore's own result back.
   */
  override fun call(nativeObject: SecureStore, method: String, properties: V8Object): Any? = when (method) {
    "setItem" -> nativeObject.setItem(properties.getString("key"), properties.getString("value"))
    "getItem" -> nativeObject.getItem(properties.getString("key"))
    "removeItem" -> nativeObject.removeItem(properties.getString("key"))
    "clear" -> nativeObject.clear()
    "keys" -> nativeObject.keys()
    else -> null
  }
}
