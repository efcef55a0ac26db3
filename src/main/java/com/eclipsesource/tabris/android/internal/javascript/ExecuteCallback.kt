/*
 * Runs a script passed from JavaScript, with argument 0 as source and argument 1 as file name, and
 * returns a new result object.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.tabris.android.internal.ktx.v8Object
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

class ExecuteCallback(private val bridge: V8Bridge) : JavaCallback {

  override fun invoke(receiver: V8Object, arguments: V8Array): Any? {
    val script = arguments.getString(0)
    val fileName = arguments.getString(1)
    val result = v8Object(bridge.v8)
    (bridge.v8.executeScript(script, fileName) as? V8Value)?.use {
      result.add("executeResult", it)
    }
    return result
  }
}
