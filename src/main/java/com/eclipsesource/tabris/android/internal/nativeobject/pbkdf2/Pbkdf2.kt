package com.eclipsesource.tabris.android.internal.nativeobject.pbkdf2

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.launchWithExceptionHandler
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.crypto.Crypto
import com.eclipsesource.v8.V8Function

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PBKDF2 (RFC 8018) over HMAC with the given digest, written on Mac so that binary passwords give
 * the same bits as WebCrypto's deriveBits.
 */
class Pbkdf2(private val scope: Scope, private val dispatcher: CoroutineContext = Dispatchers.Default) {

  /**
   * Derives on the dispatcher and posts the ArrayBuffer back to the handler thread, dropped if the
   * bridge has shut down by then; a failure reaches onError.
   */
  fun deriveBits(password: ByteArray, salt: ByteArray, iterations: Int, hash: Crypto.DigestAlgorithm, length: Int,
                 onSuccess: V8Function, onError: V8Function) {
    // If no coroutine scope is returned, nothing is launched and neither callback is called.
    scope.coroutineScope(this)?.launchWithExceptionHandler(scope, onError) {
      val bits = withContext(dispatcher) { derive(password, salt, iterations, hash, length) }
      if (!scope.bridge.shutdown) {
        onSuccess.callAndClose(scope, bits.toV8ArrayBuffer(scope))
      }
    }
  }

  /**
   * length is in bits and a multiple of 8.
   */
  fun derive(password: ByteArray, salt: ByteArray, iterations: Int, hash: Crypto.DigestAlgorithm, length: Int): ByteArray {
    require(iterations > 0) { "Iterations must be greater than 0" }
    require(length >= 0 && length % 8 == 0) { "Length must be a multiple of 8" }
    // For example, "SHA-256" becomes "HmacSHA256".
    val mac = Mac.getInstance("Hmac" + hash.algorithm.replace("-", ""))
    // SecretKeySpec takes no empty key; HMAC pads a key with zeros, so one zero byte is the same key.
    mac.init(SecretKeySpec(password.takeIf { it.isNotEmpty() } ?: ByteArray(1), mac.algorithm))
    // The length is in bits, so 256 gives 32 bytes. A length of 0 skips the loop and returns an
    // empty array.
    val result = ByteArray(length / 8)
    var block = 1
    var offset = 0
    while (offset < result.size) {
      mac.update(salt)
      // U1 = HMAC(salt || INT(block)), with the block index as a 4-byte big-endian number starting
      // at 1.
      var u = mac.doFinal(byteArrayOf((block ushr 24).toByte(), (block ushr 16).toByte(), (block ushr 8).toByte(), block.toByte()))
      val t = u.copyOf()
      // T = U1 xor U2 xor ... xor Uc. With iterations = 1 this adds nothing, and T = U1.
      repeat(iterations - 1) {
        u = mac.doFinal(u)
        for (i in t.indices) t[i] = (t[i].toInt() xor u[i].toInt()).toByte()
      }
      // Only the last block is cut short. For example, 40 bytes over SHA-256's 32-byte blocks
      // takes 32 bytes, then 8.
      t.copyInto(result, offset, 0, minOf(t.size, result.size - offset))
      offset += t.size
      block++
    }
    return result
  }
}
