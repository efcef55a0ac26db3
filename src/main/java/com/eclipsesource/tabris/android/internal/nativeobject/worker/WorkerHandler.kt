/*
 * Each tabris.Worker becomes a Worker for its scriptPath, started only after registration. JS
 * calls postMessage and terminate go to it, and destroy terminates it as well.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.worker

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.v8ValueToJavaType
import com.eclipsesource.v8.V8Object

class WorkerHandler(private val scope: Scope) : ObjectHandler<Worker> {

  override val type = "tabris.Worker"

  override fun create(id: String, properties: V8Object) = Worker(scope, properties.getString("scriptPath"))

  /**
   * Started once the Worker is registered, so the worker's first messages find its remote object.
   */
  override fun postCreate(id: String, nativeObject: Worker) = nativeObject.start()

  /**
   * The message is turned into a Java value on the parent's thread, before it crosses to the
   * worker's runtime. Unknown methods return null.
   */
  override fun call(nativeObject: Worker, method: String, properties: V8Object): Any? = when (method) {
    "postMessage" -> nativeObject.postMessage(v8ValueToJavaType(properties.getOrNull("message")))
    "terminate" -> nativeObject.terminate()
    else -> null
  }

  /**
   * Destroying the object ends the worker's scope and thread.
   */
  override fun destroy(nativeObject: Worker) = nativeObject.terminate()
}
