package com.eclipsesource.tabris.android.internal.http

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A cookie store kept in the SharedPreferences of the app. Every instance reads and writes the
 * same cookies, so that cookies set from JS reach the HTTP client and back.
 */
class PersistentCookieStore(context: Context) : CookieStore by store {

  private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

  init {
    // Preferences are read once per process; a later instance does not load the same entries
    // again.
    synchronized(store) {
      if (!loaded) {
        load(preferences.all)
        loaded = true
      }
    }
  }

  /**
   * Each change rewrites the whole preferences file synchronously, under the store lock.
   */
  override fun add(uri: URI?, cookie: HttpCookie) = synchronized(store) {
    store.add(uri, cookie)
    save(preferences)
  }

  override fun remove(uri: URI?, cookie: HttpCookie): Boolean = synchronized(store) {
    store.remove(uri, cookie).also { save(preferences) }
  }

  override fun removeAll(): Boolean = synchronized(store) {
    store.removeAll().also { save(preferences) }
  }

  private companion object {
    const val PREFERENCES = ".tabris-android-cookies"
    /**
     * One process-wide store that all instances delegate to, so reads not overridden here go
     * straight to it.
     */
    val store: CookieStore = CookieManager().cookieStore
    var loaded = false

    /**
     * Each entry is a URI mapped to one Set-Cookie header value per line.
     */
    fun load(entries: Map<String, *>) {
      // Values that are not strings are skipped, and so are empty lines.
      entries.forEach { (uri, headers) ->
        (headers as? String)?.lines()?.filter { it.isNotEmpty() }?.forEach { header ->
          HttpCookie.parse(header).forEach { store.add(URI.create(uri), it) }
        }
      }
    }

    fun save(preferences: SharedPreferences) {
      preferences.edit(commit = true) {
        // Cleared first, so URIs left without cookies disappear. Expired cookies are dropped on
        // save, and an all-expired URI stores an empty string.
        clear()
        store.urIs.forEach { uri ->
          putString(uri.toString(), store.get(uri).filterNot { it.hasExpired() }.joinToString("\n") { it.toHeader() })
        }
      }
    }

    private fun HttpCookie.toHeader() = buildString {
      // Example: name "sid", value "42", path "/" and secure give "sid=42; Path=/; Secure".
      append("$name=$value")
      domain?.let { append("; Domain=$it") }
      path?.let { append("; Path=$it") }
      // A negative maxAge is left out, so the cookie is parsed back as a session cookie.
      if (maxAge >= 0) append("; Max-Age=$maxAge")
      if (secure) append("; Secure")
      if (isHttpOnly) append("; HttpOnly")
    }
  }
}
