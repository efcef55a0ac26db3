/*
 * Describes a developer-tools component and creates it by reflection, so nothing here refers to
 * the implementing class at compile time.
 */
package com.eclipsesource.tabris.android.internal

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope

interface DevTools {
  var uiVisible: Boolean
  val preferences: DevToolsPreferences
  val console: View
  val toolbar: View
  fun onUiVisibilityChanged(action: (Boolean) -> Unit)

  companion object Factory {
    // Returns null when the class or its ActivityScope constructor is missing; other reflection
    // failures, such as a failed cast, still propagate.
    fun fromScope(scope: ActivityScope): DevTools? {
      return try {
        Class.forName("com.eclipsesource.tabris.android.devtools.TabrisDevTools")
          .getDeclaredConstructor(ActivityScope::class.java)
          .newInstance(scope) as DevTools
      } catch (e: NoSuchMethodException) {
        null
      } catch (e: ClassNotFoundException) {
        null
      }
    }
  }
}
