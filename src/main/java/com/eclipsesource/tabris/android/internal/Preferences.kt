package com.eclipsesource.tabris.android.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/* Used to store general preferences that are meant to be persistent after closing the app. */
class Preferences(private val context: Context) {

  private val scheme: String = "tabris-android"
  internal val prefs: SharedPreferences by lazy {
    context.getSharedPreferences(".tabris-android-preferences", Context.MODE_PRIVATE)
  }
  internal val prefRequestedPermissions = "$scheme:requested-permissions"

  var deniedPermissions: Set<String>
    get() = prefs.getStringSet(prefRequestedPermissions, emptySet()) ?: emptySet()
    set(value) {
      // edit applies asynchronously by default, so the write may not be on disk when the setter
      // returns.
      prefs.edit {
        putStringSet(prefRequestedPermissions, value)
      }
    }
}
