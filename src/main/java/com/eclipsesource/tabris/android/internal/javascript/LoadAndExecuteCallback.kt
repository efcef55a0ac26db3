package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.tabris.android.internal.ktx.v8Object
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

/**
 * Callback invoked from JS to load a script or module from a URI and execute it.
 */
class LoadAndExecuteCallback(private val bridge: V8Bridge) : JavaCallback {
  private val loadError = "loadError"
  private val executeResult = "executeResult"

  override fun invoke(receiver: V8Object, arguments: V8Array): Any? {
    val path = arguments.getString(0)
    val moduleName = arguments.getString(1)
    val internalModuleName = arguments.getString(2)
    val fileContent = loadFile(path)
    val isJavaScript = isJavaScript(path, fileContent)
    val result = v8Object(bridge.v8)
    result.add(loadError, !isJavaScript)
    if (isJavaScript) {
      ((if (moduleName.isNullOrEmpty()) {
        bridge.v8.executeScript(fileContent, path)
      } else {
        bridge.v8.executeModule(fileContent, moduleName, internalModuleName, path)
      }) as? V8Value)?.use {
        result.add(executeResult, it)
      } ?: result.addUndefined(executeResult)
    }
    return result

  }

  private fun loadFile(url: String): String? {
    try {
      // Any load failure yields null, which isJavaScript turns into loadError = true.
      return bridge.resourceLoader.load(url)
    } catch (ex: Exception) {
      // only set to error state
    }
    return null
  }

  private fun isJavaScript(uri: String?, fileContent: String?): Boolean {
    // Other extensions count as script unless the content starts with "<", so an HTML error page
    // is rejected.
    return uri != null && fileContent != null && (
      uri.endsWith(".js", ignoreCase = true)
        || uri.endsWith(".json", ignoreCase = true)
        // do a very quick and dirty check, to assume, we have javascript
        || !fileContent.startsWith("<")
      )
  }
}
