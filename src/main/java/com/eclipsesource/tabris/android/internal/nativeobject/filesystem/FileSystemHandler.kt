/*
 * Exposes a native FileSystem to the JavaScript side under the type "tabris.FileSystem". The
 * bridge creates one FileSystem per object, reads the four directory properties from it and sends
 * named method calls to call, which passes each one to a private helper. Each helper reads the
 * "path" string and any other arguments from the given V8Object and forwards them to the
 * FileSystem. All helpers except isFile and isDir also take an onSuccess and onError callback pair
 * from the same object, and the FileSystem reports its results through them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

class FileSystemHandler(private val scope: Scope) : ObjectHandler<FileSystem> {

  override val type = "tabris.FileSystem"

  override val properties: List<Property<FileSystem, *>> = listOf(
    CacheDirProperty,
    FilesDirProperty,
    ExternalCacheDirsProperty,
    ExternalFileDirsProperty
  )

  /**
   * The id and creation properties are ignored, and every instance gets this handler's scope.
   */
  override fun create(id: String, properties: V8Object) = FileSystem(scope)

  /**
   * Unknown method names yield null. Only isFile and isDir return a value; the other branches
   * return Unit because their results go through callbacks.
   */
  override fun call(fileSystem: FileSystem, method: String, properties: V8Object): Any? =
    when (method) {
      "writeFile" -> writeFile(fileSystem, properties)
      "appendToFile" -> appendToFile(fileSystem, properties)
      "readFile" -> readFile(fileSystem, properties)
      "createDir" -> createDir(fileSystem, properties)
      "removeDir" -> removeDir(fileSystem, properties)
      "remove" -> remove(fileSystem, properties)
      "removeFile" -> removeFile(fileSystem, properties)
      "isFile" -> isFile(fileSystem, properties)
      "isDir" -> isDir(fileSystem, properties)
      "openFile" -> openFile(fileSystem, properties)
      "readDir" -> readDir(fileSystem, properties)
      else -> null
    }

  // Resolves the given callback keys as unmanaged functions, entangled with the bridge.
  private fun V8Object.entangle(vararg keys: String): List<V8Function> =
    scope.bridge.entangle { keys.map { key -> getUnmanagedOrNull(scope, key) as V8Function } }

  private fun writeFile(target: FileSystem, properties: V8Object) {
    // The list keeps the order of the keys, so it destructures as onSuccess then onError. A
    // missing key gives null, which fails the cast to V8Function before the FileSystem is called.
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    // false means overwrite; appendToFile passes true to the same FileSystem method.
    target.writeFile(
      properties.getString("path"),
      properties.getArrayBuffer("data"),
      false,
      onSuccess,
      onError
    )
  }

  /**
   * Same as writeFile except for the true flag, which makes the write append to the file.
   */
  private fun appendToFile(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.writeFile(
      properties.getString("path"),
      properties.getArrayBuffer("data"),
      true,
      onSuccess,
      onError
    )
  }

  private fun readFile(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.readFile(properties.getString("path"), onSuccess, onError)
  }

  private fun readDir(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.readDir(properties.getString("path"), onSuccess, onError)
  }

  private fun createDir(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.createDir(properties.getString("path"), onSuccess, onError)
  }

  private fun removeDir(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.removeDir(properties.getString("path"), onSuccess, onError)
  }

  private fun remove(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.remove(properties.getString("path"), onSuccess, onError)
  }

  private fun removeFile(target: FileSystem, properties: V8Object) {
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.removeFile(properties.getString("path"), onSuccess, onError)
  }

  /**
   * Answers synchronously, so the Boolean goes back through call rather than through a callback.
   */
  private fun isFile(target: FileSystem, properties: V8Object) =
    target.isFile(properties.getString("path"))

  private fun isDir(target: FileSystem, properties: V8Object) =
    target.isDir(properties.getString("path"))

  private fun openFile(target: FileSystem, properties: V8Object) {
    val options = properties.getObjectOrNull("options")
    val type = options?.getStringOrNull("type") ?: "*/*"
    // A missing quantity, or one that Quantity.find returns null for, falls back to SINGLE.
    val quantity = options?.getStringOrNull("quantity")?.let { FileSystem.Quantity.find(it) }
      ?: FileSystem.Quantity.SINGLE
    val (onSuccess, onError) = properties.entangle("onSuccess", "onError")
    target.openFile(type, quantity, onSuccess, onError)
  }

}
