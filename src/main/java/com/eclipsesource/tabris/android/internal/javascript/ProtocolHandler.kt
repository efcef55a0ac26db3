/*
 * Applies create, set, get, call, listen and destroy operations from JavaScript to objects in the
 * scope's registries. Each operation looks up the registry entry by id and the ObjectHandler for
 * its type, logs itself when devMode is on, and delegates to the handler. Property values are read
 * from the V8Object according to each Property's declared type. Any Throwable is caught and
 * reported through logError instead of being rethrown.
 */
package com.eclipsesource.tabris.android.internal.javascript

import android.view.View
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getLongOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunctionOrNull
import com.eclipsesource.tabris.android.internal.ktx.toDebugString
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

/**
 * Applies incoming protocol operations to the native objects registered in the scope.
 */
class ProtocolHandler(private val scope: Scope) {

  /**
   * An unknown type yields no handler, so nothing is created or registered and only the log line
   * is written. The object is registered before postCreate and setProperties, so its id already
   * resolves during both.
   */
  fun create(id: String, type: String, properties: V8Object) = try {
    val objectHandler = scope.objectHandlerRegistry.findByType(type)
    logProtocol("Create", id, objectHandler, null, properties)
    objectHandler?.create(id, properties)?.let {
      scope.objectRegistry.register(id, it, type)
      objectHandler.postCreate(id, it)
      setProperties(properties, objectHandler, it)
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'create' with ${properties.toDebugString()} for type '$type' ('$id')")
  }

  fun set(id: String, properties: V8Object) = try {
    withObject(id) { nativeObject, objectHandler ->
      logProtocol("Set", id, objectHandler, null, properties)
      setProperties(properties, objectHandler, nativeObject)
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'set' with ${properties.toDebugString()} ${createLogSuffix(id, throwable)}")
  }

  /**
   * The catch branch evaluates to Unit, which takeUnless turns into null. A failure, an unknown id
   * and an unknown property name therefore all return null.
   */
  fun get(id: String, propertyName: String) = try {
    withObject(id) { nativeObject, objectHandler ->
      logProtocol("Get", id, objectHandler, "for property \"$propertyName\"", null)
      objectHandler.properties.firstOrNull { propertyName == it.name }?.get(nativeObject)
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'get' for property '$propertyName' ${createLogSuffix(id, throwable)}")
  }.takeUnless { it == Unit }

  /**
   * As with get, a handler call that returns Unit is also reported as null.
   */
  fun call(id: String, method: String, properties: V8Object) = try {
    withObject(id) { nativeObject, objectHandler ->
      logProtocol("Call", id, objectHandler, "with method \"$method\"", properties)
      objectHandler.call(nativeObject, method, properties)
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'call' for method '$method(${properties.toDebugString()})' ${createLogSuffix(id, throwable)}")
  }.takeUnless { it == Unit }

  /**
   * Unlike the other operations this skips withObject. The remote listen state is updated even
   * when the type has no handler, and the log line is written after the handler call.
   */
  fun listen(id: String, event: String, listen: Boolean) = try {
    scope.objectRegistry.registryById[id]?.let {
      if (listen) {
        it.remoteObject.addListen(event)
      } else {
        it.remoteObject.removeListen(event)
      }
      val objectHandler = scope.objectHandlerRegistry.findByType(it.type)
      objectHandler?.listen(id, it.nativeObject, event, listen)
      logProtocol("Listen", id, objectHandler, "with event \"$event = $listen\"", null)
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'listen' for '$event=$listen' ${createLogSuffix(id, throwable)}")
  }

  fun destroy(id: String) = try {
    withObject(id) { nativeObject, objectHandler ->
      logProtocol("Destroy", id, objectHandler, null, null)
      // The handler destroys the object before its listeners and registry entry are removed, so
      // the id is still registered while destroy runs.
      objectHandler.destroy(nativeObject)
      scope.listenerRegistry.unregisterAll(id)
      scope.objectRegistry.unregister(id)
      if (nativeObject is View) {
        scope.imageLoader.clear(nativeObject)
      }
      Unit
    }
  } catch (throwable: Throwable) {
    logError(throwable, "Could not process 'destroy' ${createLogSuffix(id, throwable)}")
  }

  /**
   * Each failure goes both to the native error log with its throwable and to the JavaScript
   * console as a warning.
   */
  private fun logError(throwable: Throwable, message: String) {
    scope.log.error(message, throwable)
    scope.console.print(Console.LogLevel.WARN, message)
  }

  /**
   * For example, id "w3" registered as "Button" and an IllegalStateException give "on Button
   * ('w3'). Cause: java.lang.IllegalStateException."; an unregistered id reads "on object".
   */
  private fun createLogSuffix(id: String, throwable: Throwable): String {
    val type = scope.objectRegistry.registryById[id]?.type ?: "object"
    return "on $type ('$id'). Cause: $throwable."
  }

  /**
   * Returns the callback's result, or null without calling it when the id is not registered or its
   * type has no handler.
   */
  private fun withObject(id: String, callback: (Any, ObjectHandler<Any>) -> Any?): Any? {
    scope.objectRegistry.registryById[id]?.let {
      scope.objectHandlerRegistry.findByType(it.type)?.let { objectHandler ->
        return callback(it.nativeObject, objectHandler)
      }
    }
    return null
  }

  /**
   * Only keys matching a handler property name are applied, in the order keys returns them; other
   * keys are skipped silently.
   */
  private fun setProperties(properties: V8Object, objectHandler: ObjectHandler<Any>, nativeObject: Any) {
    properties.keys.forEach { key ->
      objectHandler.properties.firstOrNull { key == it.name }?.let {
        it.set(nativeObject, getValue(properties, it))
      }
    }
  }

  private fun <T : Any> getValue(properties: V8Object, property: Property<*, T>): T? {
    val name = property.name
    // The getter is chosen by the property's declared Kotlin class, so a property typed Int::class
    // reads getIntegerOrNull(name). Any other type throws, and the calling operation's catch turns
    // that into a logged warning.
    val result = when (property.type) {
      Boolean::class -> properties.getBooleanOrNull(name)
      String::class -> properties.getStringOrNull(name)
      Int::class -> properties.getIntegerOrNull(name)
      Long::class -> properties.getLongOrNull(name)
      Double::class -> properties.getDoubleOrNull(name)
      Float::class -> properties.getFloatOrNull(name)
      V8Object::class -> properties.getObjectOrNull(name)
      V8Array::class -> properties.getArrayOrNull(name)
      V8Function::class -> properties.getUnmanagedFunctionOrNull(scope, name)
      Any::class -> properties.getOrNull(name)
      else -> throw RuntimeException("Could not find property '$name' with type '${property.type}'")
    }
    // FIXME: Avoid casting and type inference here
    return result as T?
  }

  /**
   * Builds text such as "Set" on "Button" (w3) with properties ..., or unknown object with id "w3"
   * when there is no handler. Nothing is built unless devMode is on.
   */
  private fun logProtocol(type: String, id: String, objectHandler: ObjectHandler<*>?, fragment: String? = null, properties: V8Object? = null) {
    if (scope.devMode) {
      val debugString = "\"$type\" on " +
        (objectHandler?.let { "\"${objectHandler.type}\" ($id)" } ?: "unknown object with id \"$id\"") +
        (fragment?.let { " $it" } ?: "") +
        (properties?.let { " with properties ${it.toDebugString()}" } ?: "")
      scope.log.debug("incoming-protocol", debugString)
    }
  }
}
