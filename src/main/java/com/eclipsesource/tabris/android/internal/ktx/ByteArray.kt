/*
 * Copies a byte array into a newly allocated direct buffer and wraps that buffer as a V8
 * ArrayBuffer or typed array in the scope's runtime.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8TypedArray

import java.nio.ByteBuffer

internal fun ByteArray.asByteBuffer(): ByteBuffer {
  return ByteBuffer.allocateDirect(size).apply {
    put(this@asByteBuffer)
    // Rewinding resets the position to 0 after put, so readers see every byte.
    rewind()
  }
}

internal fun ByteArray.toV8ArrayBuffer(scope: Scope): V8ArrayBuffer = v8ArrayBuffer(scope.bridge.v8, asByteBuffer())

internal fun ByteArray.toV8TypedArray(scope: Scope, type: Int): V8TypedArray = v8TypedArray(scope.bridge.v8, toV8ArrayBuffer(scope), type, 0, size)
