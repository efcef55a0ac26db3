package com.eclipsesource.tabris.android.internal.nativeobject.textdecoder

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.stripUtfBom
import java.nio.charset.Charset

/**
 * The mirror of TextEncoder: bytes to a string, a leading byte order mark dropped.
 */
internal class TextDecoder(private val scope: Scope) {

  /**
   * The result arrives as a "result" event under the key "data". Nothing is returned.
   */
  fun decode(data: ByteArray, encoding: String?) {
    try {
      scope.remoteObject(this)?.run {
        notify("result", "data", decodeSync(data, encoding))
      }
    } catch (e: Exception) {
      // An unknown encoding name (Charset.forName) is reported as an "error" event.
      scope.remoteObject(this)?.notify("error")
    }
  }

  fun decodeSync(data: ByteArray, encoding: String?): String {
    // A null encoding means UTF-8.
    val charset = Charset.forName(encoding ?: Charsets.UTF_8.name())
    return String(data, charset).stripUtfBom()
  }
}
