/*
 * Exposes TextDecoder to JS as tabris.TextDecoder; both methods take the bytes under "data" and an
 * optional encoding name, which falls back to UTF-8.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textdecoder

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

internal class TextDecoderHandler(
  private val scope: Scope
) : ObjectHandler<TextDecoder> {
  override val type = "tabris.TextDecoder"

  override fun create(id: String, properties: V8Object) = TextDecoder(scope)

  /**
   * decode answers with a "result" or "error" event, while decodeSync returns the string, so an
   * unknown encoding makes the call itself throw. A typed array with byteOffset 4 and byteLength 8
   * decodes only bytes 4 to 11 of its buffer.
   */
  override fun call(textDecoder: TextDecoder, method: String, properties: V8Object) = when (method) {
    "decode" -> textDecoder.decode(properties.getBytes("data"), properties.getStringOrNull("encoding"))
    "decodeSync" -> textDecoder.decodeSync(properties.getBytes("data"), properties.getStringOrNull("encoding"))
    else -> null
  }

  /**
   * An ArrayBuffer, or the bytes of a typed array's own view of its buffer.
   */
  private fun V8Object.getBytes(key: String) = when (val data = get(key)) {
    is V8TypedArray -> data.getInteger("byteOffset").let { data.buffer.toByteArray().copyOfRange(it, it + data.getInteger("byteLength")) }
    else -> (data as V8ArrayBuffer).toByteArray()
  }
}
