/*
 * Routes the "encode" and "encodeSync" calls to a TextEncoder, reading the required "text" and the
 * optional "encoding" from the call properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textencoder

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Object

internal class TextEncoderHandler(
  private val scope: Scope
) : ObjectHandler<TextEncoder> {
  override val type = "tabris.TextEncoder"

  /**
   * The id and properties are unused, so every created encoder is the same apart from its scope.
   */
  override fun create(id: String, properties: V8Object) = TextEncoder(scope)

  /**
   * "encode" yields Unit because its result arrives later as an event, "encodeSync" yields the
   * buffer directly, and any other method name yields null.
   */
  override fun call(textEncoder: TextEncoder, method: String, properties: V8Object) = when (method){
    "encode" -> {
      val text = properties.getString("text")
      textEncoder.encode(text, properties.getStringOrNull("encoding"))
    }
    "encodeSync" -> {
      val text = properties.getString("text")
      textEncoder.encodeSync(text, properties.getStringOrNull("encoding"))
    }
    else -> null

  }
}
