/*
 * Wraps an existing byte buffer as a V8 ArrayBuffer or typed array in the scope's runtime.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8TypedArray

import java.nio.ByteBuffer

internal fun ByteBuffer.toV8ArrayBuffer(scope: Scope): V8ArrayBuffer = v8ArrayBuffer(scope.bridge.v8, this)

/**
 * The typed array starts at offset 0 and its length is capacity(), whatever the buffer's position
 * or limit.
 */
internal fun ByteBuffer.toV8TypedArray(scope: Scope, type: Int): V8TypedArray = v8TypedArray(scope.bridge.v8, toV8ArrayBuffer(scope), type, 0, capacity())
