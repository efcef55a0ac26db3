/*
 * Maps "tabris.Input" to an Input created on the activity scope. Destroying the object removes
 * that Input from the scope's touch event listeners.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.input

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.v8.V8Object

internal class InputHandler(private val scope: ActivityScope) : ObjectHandler<Input> {

  override val type: String = "tabris.Input"

  override fun create(id: String, properties: V8Object) = Input(scope)

  override fun destroy(input: Input) {
    input.destroy()
  }
}
