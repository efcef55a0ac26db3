package com.eclipsesource.tabris.android.devtools

import android.content.SharedPreferences
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.reflect.KProperty
import kotlin.text.Charsets

class StringListPreference(private val prefs: SharedPreferences, private val prefKey: String) {

  operator fun getValue(thisRef: Any?, property: KProperty<*>): List<String> {
    // An absent key and a stored empty string, as an empty list stores, yield an empty list.
    return prefs.getString(prefKey, null)?.takeIf { it.isNotEmpty() }?.split("|")?.map { URLDecoder.decode(it, Charsets.UTF_8.name()) } ?: emptyList()
  }

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: List<String>) {
    val editor = prefs.edit()
    // Each entry is URL-encoded first, so a "|" inside an entry becomes "%7C" and cannot split it;
    // ["a|b","c"] stores "a%7Cb|c".
    editor.putString(prefKey, value.joinToString("|") { URLEncoder.encode(it, Charsets.UTF_8.name()) })
    editor.apply()
  }
}
