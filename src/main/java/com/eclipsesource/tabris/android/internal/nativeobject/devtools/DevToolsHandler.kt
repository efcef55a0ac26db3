/*
 * Exposes the activity's single DevTools object to the JavaScript side as tabris.DevTools and maps
 * three method names onto its uiVisible flag.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.devtools

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.internal.DevTools
import com.eclipsesource.v8.V8Object

open class DevToolsHandler(private val scope: ActivityScope) : ObjectHandler<DevTools> {

  override val type = "tabris.DevTools"

  override fun create(id: String, properties: V8Object) = scope.devTools

  /**
   * Unknown method names yield null, and the two setters yield Unit.
   */
  override fun call(target: DevTools, method: String, properties: V8Object) = when (method) {
    "isUiVisible" -> target.uiVisible
    "showUi" -> target.let { it.uiVisible = true }
    "hideUi" -> target.let { it.uiVisible = false }
    else -> null
  }

}
