/*
 * Gives JavaScript random bytes and SHA message digests over V8 buffers. The asynchronous digest
 * reads the input on the calling thread, hashes it on the given dispatcher inside a coroutine
 * scope obtained for this object, then posts the result to the scope's handler to call onSuccess.
 * Delivery is skipped once the bridge is shut down. Hashing errors go to onError, while errors
 * during delivery are only logged.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.crypto

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.callAsyncAndClose
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.toV8TypedArray
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8TypedArray
import com.eclipsesource.v8.V8Value

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class Crypto(internal val scope: Scope, private val dispatcher: CoroutineContext = Dispatchers.Default) {

  /**
   * Fills the buffer from SecureRandom and returns it as a typed array of the kind INT_8_ARRAY.
   */
  open fun getRandomValues(byteLength: Int): V8TypedArray {
    // A byteLength of zero yields an empty typed array; a negative one throws when the array is
    // allocated.
    return ByteArray(byteLength).also { SecureRandom().nextBytes(it) }.toV8TypedArray(scope, V8Value.INT_8_ARRAY)
  }

  fun subtleDigest(algorithm: DigestAlgorithm, data: V8ArrayBuffer, onSuccess: V8Function, onError: V8Function) {
    // The input is read here, before launching, so the hashing work only touches a plain byte
    // array.
    val dataBytes = data.toByteArray()
    // If the scope returns no coroutine scope, nothing is launched and neither callback is ever
    // called.
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, onError) {
      withContext(dispatcher) {
        try {
          val digest = MessageDigest.getInstance(algorithm.algorithm).digest(dataBytes)
          // The result buffer is built and onSuccess is called on the handler's thread; a zero
          // delay only queues the work.
          scope.handler.postDelayed({
            try {
              if (!scope.bridge.shutdown) {
                val result = digest.toV8ArrayBuffer(scope)
                onSuccess.callAndClose(scope, result)
              }
            } catch (e: Throwable) {
              scope.log.error(e)
            }
          }, 0)
        } catch (e: Exception) {
          onError.callAsyncAndClose(scope, e.message)
        }
      }
    }
  }

  /**
   * An unsupported algorithm throws to the caller here instead of going to a callback.
   */
  @Throws(NoSuchAlgorithmException::class)
  fun subtleDigestSync(algorithm: DigestAlgorithm, data: V8ArrayBuffer): V8ArrayBuffer {
    return MessageDigest.getInstance(algorithm.algorithm).digest(data.toByteArray()).toV8ArrayBuffer(scope)
  }

  /**
   * id is the name matched by find, and algorithm is the name passed to MessageDigest.
   */
  enum class DigestAlgorithm(private val id: String, val algorithm: String) {
    SHA1("SHA-1", "SHA-1"),
    SHA256("SHA-256", "SHA-256"),
    SHA384("SHA-384", "SHA-384"),
    SHA512("SHA-512", "SHA-512");

    companion object {
      /**
       * Returns null for an unknown id. Matching is case-sensitive, so "sha-256" finds nothing.
       */
      fun find(id: String): DigestAlgorithm? {
        return values().find { it.id == id }
      }
    }
  }
}
