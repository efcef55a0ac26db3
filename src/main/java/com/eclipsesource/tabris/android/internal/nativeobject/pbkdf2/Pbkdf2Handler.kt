/*
 * Serves JS objects of type "tabris.Pbkdf2": each one gets its own Pbkdf2, and a "deriveBits" call
 * has its arguments read from the JS properties and passed to that instance, which answers through
 * the given callbacks.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pbkdf2

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getEntangled
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.nativeobject.crypto.Crypto
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

class Pbkdf2Handler(private val scope: Scope) : ObjectHandler<Pbkdf2> {

  override val type = "tabris.Pbkdf2"

  override fun create(id: String, properties: V8Object) = Pbkdf2(scope)

  /**
   * Any method other than "deriveBits" does nothing and returns null.
   */
  override fun call(nativeObject: Pbkdf2, method: String, properties: V8Object): Any? = when (method) {
    "deriveBits" -> deriveBits(nativeObject, properties)
    else -> null
  }

  /**
   * As with Crypto's subtleDigest, an unknown hash is reported through onError, so the caller always
   * gets exactly one callback.
   */
  private fun deriveBits(pbkdf2: Pbkdf2, properties: V8Object) {
    // Both callbacks are read before the hash is checked, so the error branch below already has
    // onError to call.
    val (onSuccess, onError) = properties.getEntangled<V8Function>(scope, "onSuccess", "onError")
    val hashName = properties.getString("hash")
    val hash = Crypto.DigestAlgorithm.find(hashName)
    if (hash == null) {
      onError.callAsyncAndClose(scope, "Hash algorithm '$hashName' is not supported")
    } else {
      // Iterations and length (in bits) are not checked here; Pbkdf2.derive rejects bad values.
      pbkdf2.deriveBits(
          properties.getArrayBuffer("password").toByteArray(),
          properties.getArrayBuffer("salt").toByteArray(),
          properties.getInteger("iterations"),
          hash,
          properties.getInteger("length"),
          onSuccess,
          onError
      )
    }
  }
}
