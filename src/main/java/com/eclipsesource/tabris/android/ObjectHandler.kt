package com.eclipsesource.tabris.android

import android.content.pm.PackageManager
import com.eclipsesource.v8.V8Object

/**
 * Creates and drives the native objects of one protocol type, e.g. "tabris.Button".
 */
interface ObjectHandler<T : Any> {

  val type: String

  val properties: List<Property<*, *>>
    get() = emptyList()

  fun create(id: String, properties: V8Object): T?

  fun postCreate(id: String, nativeObject: T) {}

  fun call(nativeObject: T, method: String, properties: V8Object): Any? = null

  fun listen(id: String, nativeObject: T, event: String, listen: Boolean) {}

  fun destroy(nativeObject: T) {}

  companion object Factory {

    /**
     * Prefix of the application meta-data entries whose value names an ObjectHandler class, e.g.
     * `<meta-data android:name="com.eclipsesource.tabris.android.ObjectHandler.map" android:value="com.example.MapHandler"/>`.
     * The class needs a public constructor taking the Scope (or ActivityScope).
     */
    const val META_DATA_PREFIX = "com.eclipsesource.tabris.android.ObjectHandler"

    fun fromManifest(scope: Scope): List<ObjectHandler<*>> {
      val context = scope.context
      // An application without meta-data yields no handlers.
      val metaData = context.packageManager
          .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
          .metaData ?: return emptyList()
      // Keys are sorted so handlers come in name order whatever the Bundle order. Entries without
      // a string value are skipped. Class.forName throws for an unknown class, and first() throws
      // when no public one-parameter constructor accepts the scope.
      return metaData.keySet()
          .filter { it.startsWith(META_DATA_PREFIX) }
          .sorted()
          .mapNotNull { metaData.getString(it) }
          .map { className ->
            Class.forName(className).constructors
                .first { it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(scope) }
                .newInstance(scope) as ObjectHandler<*>
          }
    }
  }
}
