/*
 * Builds a cookie store for each object of type tabris.HttpRequestCookieStore, backed by a
 * PersistentCookieStore on the scope's context. Its methods are called with url and cookie strings
 * read from the V8 properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequestcookiestore

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.http.PersistentCookieStore
import com.eclipsesource.v8.V8Object

class HttpRequestCookieStoreHandler(private val scope: Scope) : ObjectHandler<HttpRequestCookieStore> {

  override val type: String
    get() = "tabris.HttpRequestCookieStore"

  override fun create(id: String, properties: V8Object) = HttpRequestCookieStore(PersistentCookieStore(scope.context))

  override fun call(cookieStore: HttpRequestCookieStore, method: String, properties: V8Object): Any? {
    return when (method) {
      "getCookies" -> {
        cookieStore.getCookies(properties.getString("url"))
      }
      "setCookie" -> {
        // setCookie gives back no value, and unknown method names return null.
        cookieStore.setCookie(properties.getString("url"), properties.getString("cookie"))
      }
      else -> null
    }
  }
}
