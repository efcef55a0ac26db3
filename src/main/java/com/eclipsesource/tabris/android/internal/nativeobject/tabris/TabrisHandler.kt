/*
 * Binds the JS tabris object to a Tabris: workerScript is read-only, and postMessage converts the
 * message and hands it to the parent worker.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabris

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.v8ValueToJavaType
import com.eclipsesource.v8.V8Object

class TabrisHandler(private val scope: Scope) : ObjectHandler<Tabris> {

  override val type = "tabris.Tabris"

  override val properties: List<Property<Tabris, *>> = listOf(
      StringProperty("workerScript", getter = { it.workerScript })
  )

  /**
   * In a worker's scope the new Tabris is registered on the parent worker; outside workers nothing
   * else happens.
   */
  override fun create(id: String, properties: V8Object) = Tabris(scope).also { tabris ->
    scope.parentWorker?.tabris = tabris
  }

  /**
   * The message is converted from its V8 value into a Java value before it leaves this runtime;
   * any other method name yields null.
   */
  override fun call(nativeObject: Tabris, method: String, properties: V8Object): Any? = when (method) {
    "postMessage" -> nativeObject.postMessage(v8ValueToJavaType(properties.getOrNull("message")))
    else -> null
  }
}
