/*
 * Encodes a string into bytes in a named charset, UTF-8 when none is given, as a V8 array buffer,
 * which encode sends in a "result" event and encodeSync returns.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textencoder

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8ArrayBuffer
import java.nio.charset.Charset

internal class TextEncoder(
  private val scope: Scope
) {

  fun encode(text: String, encoding: String?) {
    try {
      scope.remoteObject(this)?.run {
        notify("result", "data", encodeSync(text, encoding))
      }
    } catch (e: Exception) {
      scope.remoteObject(this)?.notify("error")
    }
  }

  fun encodeSync(text: String, encoding: String?): V8ArrayBuffer {
    val charset = Charset.forName(encoding ?: Charsets.UTF_8.name())
    val bytes = text.toByteArray(charset)
    return bytes.toV8ArrayBuffer(scope)
  }
}
