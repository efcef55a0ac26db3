/*
 * Maps the JavaScript "tabris.App" object onto a native App. Getters expose app metadata, and
 * setters pass certificate lists, color and font encoder functions and the idle timeout flag to
 * the App. create builds the App and, only when the scope is an ActivityScope, subscribes it to
 * activity state and key events. call switches on the method name, and private helpers read typed
 * fields from the V8 parameter object before forwarding them to App.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.V8FunctionProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.javascript.resource.ResourceLoader
import com.eclipsesource.tabris.android.internal.javascript.resource.TypefaceResourceTypeAdapter
import com.eclipsesource.tabris.android.internal.ktx.getArrayBuffer
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.tabris.android.internal.ktx.getLong
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFunction
import com.eclipsesource.tabris.android.internal.ktx.toByteArray
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

/**
 * The default resourceLoader turns a font file path into a Typeface through
 * TypefaceResourceTypeAdapter; registerTypeface is its only user here.
 */
internal open class AppHandler(private val scope: Scope, private val resourceLoader: ResourceLoader<Typeface> = ResourceLoader(scope, TypefaceResourceTypeAdapter<Typeface>(scope.context))) : ObjectHandler<App> {

  override val type: String = "tabris.App"

  /**
   * debugBuild tests the FLAG_DEBUGGABLE bit of the host application's flags, so flags of 0x2 give
   * true. Both certificate setters store null for a null array and call httpClient.reset() after
   * every change. Each array element is cast directly, so an element of the wrong kind throws. A
   * null idleTimeoutEnabled becomes true.
   */
  override val properties: List<Property<App, *>> = listOf(
      AnyProperty<App>("tabrisJsVersion", getter = { it.tabrisJsVersion }),
      AnyProperty<App>("version", getter = { it.version }),
      AnyProperty<App>("versionId", getter = { it.versionId }),
      AnyProperty<App>("appId", getter = { it.identifier }),
      AnyProperty<App>("debugBuild", getter = { (this@AppHandler.scope.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 }),
      AnyProperty<App>("resourceBaseUrl", getter = { it.resourceBaseUri }),
      AnyProperty<App>("signatures", getter = { it.signatures }),
      V8ArrayProperty<App>("pinnedCertificates", setter = { app, array: V8Array? ->
        val certificates = array?.let { v8Array ->
          List(v8Array.length()) { i -> v8Array[i] as V8Object }
              .map { App.PinnedCertificate(it.getString("host"), it.getString("hash")) }
        }
        app.pinnedCertificates = certificates
        this@AppHandler.scope.httpClient.reset()
      }),
      V8ArrayProperty<App>("trustedCertificates", setter = { app, array: V8Array? ->
        val certificates = array?.let { v8Array ->
          List(v8Array.length()) { i -> v8Array[i] as V8ArrayBuffer }
              .map { it.toByteArray() }
        }
        app.trustedCertificates = certificates
        this@AppHandler.scope.httpClient.reset()
      }),
      V8FunctionProperty<App>("encodeColor", setter = { app, function: V8Function? ->
        app.encodeColor = function
      }),
      V8FunctionProperty<App>("encodeFont", setter = { app, function: V8Function? ->
        app.encodeFont = function
      }),
      BooleanProperty<App>("idleTimeoutEnabled", setter = { app, value: Boolean? ->
        app.idleTimeoutEnabled = value ?: true
      }),
      DefaultThemeColorsProperty(scope)
  )

  /**
   * id and properties are not read; the App depends only on the scope.
   */
  override fun create(id: String, properties: V8Object): App {
    val nativeObject = App(scope)
    (scope as? ActivityScope)?.events?.apply {
      addActivityStateListener(nativeObject)
      addKeyDownListener(nativeObject)
      addDispatchKeyEventListener(nativeObject)
    }
    return nativeObject
  }

  /**
   * Returns the result of the App operation, or null for an unknown method name. cancelTimer
   * without an integer id does nothing, and reload falls back to scope.baseUri when no url is
   * given.
   */
  override fun call(app: App, method: String, properties: V8Object): Any? {
    return when (method) {
      "registerFont" -> registerTypeface(app, properties)
      "startTimer" -> startTimer(app, properties)
      "cancelTimer" -> properties.getIntegerOrNull("id")?.let { app.cancelTimer(it) }
      "launch" -> launchApp(app, properties)
      "reload" -> app.close(properties.getStringOrNull("url") ?: scope.baseUri.toString())
      "close" -> app.close()
      "share" -> share(app, properties)
      "capture" -> {
        // Both callbacks are read inside entangle and bound as a pair. A missing callback fails
        // the cast to V8Function, so both are required.
        val (onSuccess, onError) = scope.bridge.entangle {
          arrayOf("onSuccess", "onError").map {
            properties.getUnmanagedOrNull(scope, it) as V8Function
          }
        }
        // An unknown target id yields a null widget, and that null is passed on to capture.
        val widget = scope.objectRegistry.registryById.getSafe(properties.getString("target"))?.nativeObject
        app.capture(widget, onSuccess, onError)
      }
      "hideKeyboard" -> app.hideSoftInput()
      else -> null
    }
  }

  /**
   * id, delay and repeat are required. The delay is read as a Long, and the callback is obtained
   * as an unmanaged function tied to the scope.
   */
  private fun startTimer(nativeObject: App, parameters: V8Object) {
    nativeObject.startTimer(
        parameters.getInteger("id"),
        parameters.getLong("delay"),
        parameters.getBoolean("repeat"),
        parameters.getUnmanagedFunction(scope, "callback")
    )
  }

  /**
   * The Typeface loaded from the given file is registered under alias.
   */
  private fun registerTypeface(nativeObject: App, parameters: V8Object) {
    nativeObject.registerTypeface(
        parameters.getString("alias"),
        resourceLoader.load(parameters.getString("file"))
    )
  }

  /**
   * Unlike capture and share, the callbacks here are read with getFunction instead of as unmanaged
   * functions.
   */
  private fun launchApp(nativeObject: App, parameters: V8Object) {
    nativeObject.launchExternalApp(
        parameters.getString("url"),
        parameters.getFunction("onSuccess"),
        parameters.getFunction("onError")
    )
  }

  /**
   * Title, text, url and files are each optional. Every file needs a name and a data buffer, while
   * its type may be null.
   */
  private fun share(nativeObject: App, parameters: V8Object) {
    val data = parameters.getObject("data")
    val shareData = ShareData(
        data.getStringOrNull("title"),
        data.getStringOrNull("text"),
        data.getStringOrNull("url"),
        data.getArrayOrNull("files")?.let { v8Array ->
          List(v8Array.length()) { i -> v8Array[i] as V8Object }
              .map {
                ShareFile(
                    it.getString("name"),
                    it.getStringOrNull("type"),
                    it.getArrayBuffer("data")
                )
              }
        }
    )
    // Uses the same paired entangle lookup as capture, so both callbacks must be present.
    val (onSuccess, onError) = scope.bridge.entangle {
      arrayOf("onSuccess", "onError").map {
        parameters.getUnmanagedOrNull(scope, it) as V8Function
      }
    }
    nativeObject.share(shareData, onSuccess, onError)
  }

}
