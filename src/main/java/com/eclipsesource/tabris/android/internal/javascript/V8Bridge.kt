/*
 * Connects a V8 JavaScript runtime to the native side. The runtime is created with a signature
 * provider, and the class installs a global console plus a native bridge object whose methods
 * forward JavaScript calls to the protocol handler and the resource loader. startTabris passes the
 * bridge to tabris._start; after that, notifyEvent pushes events into tabris._notify. Callbacks
 * registered through registerVoidMethod and registerReturnMethod close the tracked references once
 * they finish. shutdown releases the loader, references, bridge, console and runtime, in that
 * order, and from then on notifyEvent returns null.
 */
package com.eclipsesource.tabris.android.internal.javascript

import android.util.Base64

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.StringResourceTypeAdapter
import com.eclipsesource.tabris.android.internal.ktx.v8Array
import com.eclipsesource.tabris.android.internal.ktx.v8Object
import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.JavaVoidCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils

class V8Bridge(
  private val scope: Scope,
  val resourceLoader: ResourceLoader<String> = ResourceLoader(scope, StringResourceTypeAdapter<String>()),
  val v8: V8 = V8.createV8Runtime("global").apply {
    /**
     * For a file URI, loads the file named by the URI plus ".sig.base64" and Base64-decodes its
     * text into the signature bytes. If that file cannot be loaded, it throws instead of returning
     * null.
     */
    setSignatureProvider { fileUri: String ->
      val signatureFile = "${fileUri}.sig.base64"
      resourceLoader.load(signatureFile)?.let {
        Base64.decode(it, Base64.DEFAULT)
      } ?: throw Exception("Required signature file $signatureFile not found")
    }
  },
  private val protocolHandler: ProtocolHandler = ProtocolHandler(scope)
) {

  val referenceTracker = ReferenceTracker(v8)
  val entanglementHandlers = mutableListOf<EntanglementHandler>()

  val console = createConsole()
  val nativeBridge = createNativeBridge()

  init {
    // Stack traces are raised to 256 frames only when the runtime reports build ID 2.
    if (V8.getBuildID() == 2L) {
      v8.executeScript("Error.stackTraceLimit = 256", V8Bridge::class.qualifiedName)
    }
  }

  private fun createNativeBridge() = v8Object(v8).apply {
    registerJavaMethod(LoadAndExecuteCallback(this@V8Bridge), "loadAndExecute")
    registerJavaMethod(ExecuteCallback(this@V8Bridge), "execute")
    registerReturnMethod("load") {
      resourceLoader.load(it.getString(0))
    }
    registerVoidMethod("listen") {
      protocolHandler.listen(it.getString(0), it.getString(1), it.getBoolean(2))
    }
    registerReturnMethod("get") {
      protocolHandler.get(it.getString(0), it.getString(1))
    }
    registerVoidMethod("set") {
      protocolHandler.set(it.getString(0), it.getObject(1))
    }
    registerVoidMethod("destroy") {
      protocolHandler.destroy(it.getString(0))
    }
    registerVoidMethod("create") {
      protocolHandler.create(it.getString(0), it.getString(1), it.getObject(2))
    }
    registerReturnMethod("call") {
      protocolHandler.call(it.getString(0), it.getString(1), it.getObject(2))
    }
    // The operations array is taken out of the tracker because `use` closes it itself. Each entry
    // that is an array is dispatched by its first element: for example, ["set", "$1", {text: "a"}]
    // calls set("$1", {text: "a"}). Entries that are not arrays, and unknown type strings, are
    // skipped without error.
    registerVoidMethod("flush") { args: V8Array ->
      val operations = args.getArray(0)
      referenceTracker.remove(operations)
      // Each batched operation is an array: [type, ...arguments]
      operations.use { ops ->
        for (i in 0 until ops.length()) {
          val op = ops.get(i)
          if (op is V8Array) {
            when (op.getString(0)) {
              "create" -> protocolHandler.create(op.getString(1), op.getString(2), op.getObject(3))
              "destroy" -> protocolHandler.destroy(op.getString(1))
              "set" -> protocolHandler.set(op.getString(1), op.getObject(2))
              "listen" -> protocolHandler.listen(op.getString(1), op.getString(2), op.getBoolean(3))
            }
          }
        }
      }
    }
  }

  private fun createConsole() = v8Object(v8)
    .also {
      it.registerJavaMethod(
        scope.console,
        "print",
        "print",
        arrayOf(String::class.java, String::class.java)
      )
      // Registered as a global, so scripts can call console.print with two string arguments.
      v8.add("console", it)
    }

  private inline fun V8Object.registerVoidMethod(
    name: String,
    crossinline method: (arguments: V8Array) -> Unit
  ) {
    // References created while the method runs are closed after every call, so the method must not
    // keep V8 values beyond it.
    this.registerJavaMethod(JavaVoidCallback { _, args ->
      method(args)
      referenceTracker.closeReferences()
    }, name)
  }

  private inline fun V8Object.registerReturnMethod(
    name: String,
    crossinline method: (arguments: V8Array) -> Any?
  ) {
    // The result is converted into a V8 value. Both the converted and the raw result leave the
    // tracker before closeReferences runs, so the value handed back to JavaScript is not closed
    // under it.
    this.registerJavaMethod(JavaCallback { _, args ->
      val result = method(args)
      val v8Result = V8ObjectUtils.getV8Result(v8, result)
      if (v8Result is V8Value) referenceTracker.remove(v8Result)
      if (result is V8Value) referenceTracker.remove(result)
      referenceTracker.closeReferences()
      v8Result
    }, name)
  }

  fun startTabris() {
    v8.getObject("tabris").executeVoidFunction("_start", v8Array(v8).apply { push(nativeBridge) })
    referenceTracker.closeReferences()
  }

  // Returns null after shutdown, the _notify result unless it is undefined (then null), and Unit
  // when an exception was logged.
  fun notifyEvent(id: String, eventType: String, arguments: Any): Any? {
    if (shutdown) {
      return null
    }
    try {
      scope.log.debug("outgoing-protocol", "\"Notify\" $id of \"$eventType\" with arguments $arguments")
      val tabris = v8.getObject("tabris")
      val parameters = v8Array(v8)
      val values = arrayOf(tabris, parameters)
      try {
        parameters.push(id)
        parameters.push(eventType)
        V8ObjectUtils.pushValue(v8, parameters, arguments)
        return tabris.executeFunction("_notify", parameters)
          .takeIf { (it as? V8Value)?.isUndefined != true }
      } finally {
        // Both handles are closed while close errors are swallowed, so the return value or the
        // original exception still comes through.
        values.forEach { value ->
          try {
            value.close()
          } catch (ignored: Throwable) {
          }
        }
      }
    } catch (e: Exception) {
      scope.log.error(e)
    }
    return Unit
  }

  // The handler is created before block runs and has perceptive set to false only after block
  // returns normally.
  fun <T> entangle(block: () -> List<T>): List<T> {
    val handler = EntanglementHandler(this)
    val result = block()
    handler.perceptive = false
    return result
  }

  fun destroy(nativeObject: Any) {
    // Does nothing when the object has no registered remote counterpart.
    scope.objectRegistry.findRemoteObject(nativeObject)?.let { protocolHandler.destroy(it.id) }
  }

  fun shutdown() {
    try {
      resourceLoader.shutdown()
      referenceTracker.closeReferences()
      nativeBridge.close()
      console.close()
      v8.release(false)
    } catch (e: Exception) {
      scope.log.error("Error during shutdown", e)
    }
  }

  // True once v8.release has run, which shutdown performs last.
  val shutdown get() = v8.isReleased

}
