/*
 * Adapts a PersistentCookieStore to plain strings: reads a URL's cookies as one header value and
 * stores cookies parsed from header text.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequestcookiestore

import com.eclipsesource.tabris.android.internal.http.PersistentCookieStore
import java.net.HttpCookie
import java.net.URI

open class HttpRequestCookieStore(private val cookieStore: PersistentCookieStore) {

  open fun getCookies(url: String): String {
    // Pairs are joined with "; ", so two cookies give "a=1; b=2".
    return cookieStore[URI.create(url)].joinToString("; ") { "${it.name}=${it.value}" }
  }

  open fun setCookie(url: String, cookie: String) {
    val uri = URI.create(url)
    // One header string may parse into several cookies; each is added under the same URI.
    HttpCookie.parse(cookie).forEach {
      cookieStore.add(uri, it)
    }
  }
}
