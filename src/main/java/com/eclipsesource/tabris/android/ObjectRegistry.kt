/*
 * Keeps two maps that point to the same Entry, so an object can be found by protocol id or by
 * native object. register creates the RemoteObject and a per-object coroutine scope on the given
 * main dispatcher. unregister removes the entry from both maps and cancels that scope.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.tabris.android.internal.javascript.V8Bridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

/**
 * The native objects created through the protocol, by id and by object. Each has its remote
 * counterpart and a coroutine scope that is cancelled when the object is unregistered.
 */
class ObjectRegistry(private val bridge: V8Bridge, private val dispatcher: MainCoroutineDispatcher) {

  /**
   * One record per object, shared by both maps, so each lookup gives the same remote object and
   * scope.
   */
  class Entry(
      val id: String,
      val remoteObject: RemoteObject,
      val nativeObject: Any,
      val type: String,
      val coroutineScope: CoroutineScope
  )

  val registryById = ConcurrentHashMap<String, Entry>()
  val registryByNativeObject = ConcurrentHashMap<Any, Entry>()

  fun register(id: String, nativeObject: Any, type: String) {
    /**
     * SupervisorJob keeps a failing coroutine of one object from cancelling that object's other
     * coroutines.
     */
    val entry = Entry(id, RemoteObject(id, bridge), nativeObject, type, CoroutineScope(SupervisorJob() + dispatcher))
    registryById[id] = entry
    registryByNativeObject[nativeObject] = entry
  }

  fun unregister(id: String) {
    // An unknown id does nothing; a known one is removed from both maps, and its coroutines are
    // cancelled.
    registryById.remove(id)?.let {
      registryByNativeObject.remove(it.nativeObject)
      it.coroutineScope.cancel()
    }
  }

  fun findRemoteObject(nativeObject: Any?): RemoteObject? = registryByNativeObject.getSafe(nativeObject)?.remoteObject

  fun findRemoteObject(id: String): RemoteObject? = registryById[id]?.remoteObject

  fun findCoroutineScope(nativeObject: Any?): CoroutineScope? = registryByNativeObject.getSafe(nativeObject)?.coroutineScope

  fun findCoroutineScope(id: String): CoroutineScope? = registryById[id]?.coroutineScope

  /**
   * The cast is unchecked: asking for the wrong T fails only where the caller uses the result.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> findAny(id: String?): T? = registryById.getSafe(id)?.nativeObject as T?
}
