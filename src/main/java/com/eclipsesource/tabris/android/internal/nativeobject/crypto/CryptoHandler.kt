/*
 * Dispatches JavaScript calls on tabris.Crypto objects to a Crypto instance: asynchronous digest,
 * synchronous digest and random bytes. Both digest paths look the algorithm name up with
 * Crypto.DigestAlgorithm.find. An unknown name goes to the onError callback on the async path but
 * is thrown on the sync path.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.crypto

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

class CryptoHandler(private val scope: Scope) : ObjectHandler<Crypto> {

  private fun subtleDigest(properties: V8Object, crypto: Crypto) {
    val algorithmName = properties.getString("algorithm")
    val algorithm = Crypto.DigestAlgorithm.find(algorithmName)
    // Both callbacks are read inside scope.bridge.entangle; if either property yields null, the
    // cast to V8Function throws before any algorithm check.
    val (onSuccess, onError) = scope.bridge.entangle {
      listOf("onSuccess", "onError")
        .map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    if (algorithm == null) {
      // On this path the data buffer is never read.
      onError.callAsyncAndClose(scope, "Hash algorithm '$algorithmName' is not supported")
    } else {
      val data = properties.getArrayBuffer("data")
      crypto.subtleDigest(algorithm, data, onSuccess, onError)
    }
  }

  private fun subtleDigestSync(properties: V8Object, crypto: Crypto): V8ArrayBuffer {
    val algorithmName = properties.getString("algorithm")
    // Unlike subtleDigest, an unknown name throws to the caller instead of reaching a callback.
    val algorithm = Crypto.DigestAlgorithm.find(algorithmName)
      ?: throw IllegalArgumentException("Hash algorithm '$algorithmName' is not supported")

    val data = properties.getArrayBuffer("data")
    return crypto.subtleDigestSync(algorithm, data)
  }

  override val type: String = "tabris.Crypto"

  override fun create(id: String, properties: V8Object): Crypto {
    return Crypto(scope)
  }

  override fun call(crypto: Crypto, method: String, properties: V8Object): Any? {
    // getRandomValues takes its byte count from byteLength, and any other method name yields null.
    return when (method) {
      "subtleDigest" -> subtleDigest(properties, crypto)
      "subtleDigestSync" -> subtleDigestSync(properties, crypto)
      "getRandomValues" -> crypto.getRandomValues(properties.getInteger("byteLength"))
      else -> null
    }
  }
}
