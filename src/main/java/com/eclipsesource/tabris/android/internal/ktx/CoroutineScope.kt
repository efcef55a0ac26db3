/*
 * Launches a coroutine whose uncaught exceptions are reported to a JavaScript callback.
 */
package com.eclipsesource.tabris.android.internal.ktx

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Function

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchWithExceptionHandler(scope: Scope, onError: V8Function, block: suspend CoroutineScope.() -> Unit) {
  // The handler is added as a context element, so a failure in block reaches onError with only the
  // exception message, which can be null.
  launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
      onError.callAsyncAndClose(scope, exception.message)
    }
  }, block = block)
}
