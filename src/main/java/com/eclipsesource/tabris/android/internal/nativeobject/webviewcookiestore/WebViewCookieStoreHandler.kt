/*
 * Maps the two cookie methods onto the process-wide CookieManager; any other method returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webviewcookiestore

import android.webkit.CookieManager
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.v8.V8Object

/**
 * The cookies of the platform's web views. Every created object is the one shared CookieManager.
 */
object WebViewCookieStoreHandler : ObjectHandler<CookieManager> {

  override val type = "tabris.WebViewCookieStore"

  override fun create(id: String, properties: V8Object): CookieManager = CookieManager.getInstance()

  override fun call(cookieManager: CookieManager, method: String, properties: V8Object): Any? {
    // getCookies yields an empty string when no cookie is stored for the url.
    return when (method) {
      "getCookies" -> cookieManager.getCookie(properties.getString("url")) ?: ""
      "setCookie" -> {
        cookieManager.setCookie(properties.getString("url"), properties.getString("cookie"))
        // Flushed right after each set, so the cookie is written to persistent storage without
        // waiting.
        cookieManager.flush()
      }
      else -> null
    }
  }
}
