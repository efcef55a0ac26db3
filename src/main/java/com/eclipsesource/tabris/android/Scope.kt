/*
 * Bundles the services one JavaScript runtime needs: the V8 bridge, object and listener
 * registries, image loading, HTTP, preferences and logging, all tied to one Android Handler.
 * Bridge, image loader and HTTP client are created lazily unless supplied, yet the object registry
 * is built during construction and so forces the bridge to be created then. boot registers the
 * native object handlers, runs the boot scripts in order and then starts Tabris; shutdown destroys
 * every registered native object before shutting the bridge down. Close listeners are kept in
 * registration order and receive an optional follow-up action.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.eclipsesource.tabris.android.boot.BootScript
import com.eclipsesource.tabris.android.internal.Preferences
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.javascript.V8Bridge
import com.eclipsesource.tabris.android.internal.ktx.hasFlag
import com.eclipsesource.tabris.android.internal.nativeobject.ObjectHandlerRegistry
import com.eclipsesource.tabris.android.internal.nativeobject.animation.AnimationHandler
import com.eclipsesource.tabris.android.internal.nativeobject.app.AppHandler
import com.eclipsesource.tabris.android.internal.nativeobject.clientstore.ClientStoreHandler
import com.eclipsesource.tabris.android.internal.nativeobject.crypto.CryptoHandler
import com.eclipsesource.tabris.android.internal.nativeobject.device.DeviceHandler
import com.eclipsesource.tabris.android.internal.nativeobject.filesystem.FileSystemHandler
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GcHandler
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.HttpRequestHandler
import com.eclipsesource.tabris.android.internal.nativeobject.httprequestcookiestore.HttpRequestCookieStoreHandler
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmapHandler
import com.eclipsesource.tabris.android.internal.nativeobject.pbkdf2.Pbkdf2Handler
import com.eclipsesource.tabris.android.internal.nativeobject.printer.PrinterHandler
import com.eclipsesource.tabris.android.internal.nativeobject.securestore.SecureStoreHandler
import com.eclipsesource.tabris.android.internal.nativeobject.sizemeasurement.SizeMeasurementHandler
import com.eclipsesource.tabris.android.internal.nativeobject.tabris.TabrisHandler
import com.eclipsesource.tabris.android.internal.nativeobject.textdecoder.TextDecoderHandler
import com.eclipsesource.tabris.android.internal.nativeobject.textencoder.TextEncoderHandler
import com.eclipsesource.tabris.android.internal.nativeobject.websocket.WebSocketHandler
import com.eclipsesource.tabris.android.internal.nativeobject.webviewcookiestore.WebViewCookieStoreHandler
import com.eclipsesource.tabris.android.internal.nativeobject.worker.Worker
import com.eclipsesource.tabris.android.internal.nativeobject.worker.WorkerHandler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * The default handler uses the calling thread's Looper, so building a Scope without a handler on a
 * thread that has no Looper throws IllegalArgumentException.
 */
open class Scope(val context: Context,
                 val baseUri: Uri,
                 val console: Console = Console(),
                 val strictSsl: Boolean = true,
                 val devMode: Boolean = false,
                 val handler: Handler = Handler(requireNotNull(Looper.myLooper())),
                 val parentScope: Scope? = null,
                 val parentWorker: Worker? = null,
                 private val imageLoaderService: ImageLoader? = null,
                 private val v8Bridge: V8Bridge? = null) {

  val bridge: V8Bridge by lazy {
    v8Bridge ?: V8Bridge(this)
  }
  val imageLoader: ImageLoader by lazy {
    imageLoaderService ?: ImageLoader(this)
  }
  val httpClient: HttpClient by lazy {
    HttpClient(this)
  }

  /**
   * Reading bridge here triggers its lazy creation, and getDispatcher chooses the dispatcher from
   * this scope's handler.
   */
  val objectRegistry: ObjectRegistry = ObjectRegistry(bridge, getDispatcher())
  val listenerRegistry: ListenerRegistry = ListenerRegistry()
  val typefaceRegistry: TypefaceRegistry = TypefaceRegistry()
  val preferences: Preferences = Preferences(context)
  val uriBuilder = UriBuilder(context.assets, baseUri)


  /**
   * The Log flag is true in dev mode or when the application info marks the app debuggable.
   */
  val log = Log(devMode || context.applicationInfo.flags.hasFlag(ApplicationInfo.FLAG_DEBUGGABLE))

  internal val objectHandlerRegistry = ObjectHandlerRegistry()


  /**
   * Handlers are registered before any script runs. The first failing script aborts the remaining
   * scripts and startTabris, and the error is printed to the console instead of being rethrown; an
   * exception without a message prints its qualified class name.
   */
  open fun boot(bootScripts: List<BootScript>) {
    registerObjectHandler()
    try {
      bootScripts.forEach { script ->
        bridge.v8.executeScript(script.content, script.fileUri)
      }
      bridge.startTabris()
    } catch (e: Exception) {
      val message = e.message ?: e::class.qualifiedName
      console.print(Console.LogLevel.ERROR, message)
    }
  }

  /**
   * Built-in handlers go in first, then those declared in the manifest through the factory;
   * WebViewCookieStoreHandler is passed as a value, not constructed with this scope.
   */
  open fun registerObjectHandler() {
    objectHandlerRegistry.register(
        AnimationHandler(this),
        AppHandler(this),
        ClientStoreHandler(this),
        CryptoHandler(this),
        DeviceHandler(this),
        FileSystemHandler(this),
        GcHandler(this),
        HttpRequestHandler(this),
        HttpRequestCookieStoreHandler(this),
        ImageBitmapHandler(this),
        Pbkdf2Handler(this),
        PrinterHandler(this),
        SecureStoreHandler(this),
        SizeMeasurementHandler(this),
        TabrisHandler(this),
        TextEncoderHandler(this),
        TextDecoderHandler(this),
        WebViewCookieStoreHandler,
        WebSocketHandler(this),
        WorkerHandler(this))
    objectHandlerRegistry.register(ObjectHandler.Factory.fromManifest(this))
  }

  open fun shutdown() {
    // Null keys in the native-object map are skipped.
    objectRegistry.registryByNativeObject
                  .keys
                  .filterNotNull()
                  .forEach {
                    bridge.destroy(it)
                  }
    bridge.shutdown()
  }

  /**
   * These lookups delegate to the object registry, by native object or by id; a null native object
   * is accepted.
   */
  fun remoteObject(nativeObject: Any?): RemoteObject? {
    return objectRegistry.findRemoteObject(nativeObject)
  }

  fun remoteObject(id: String): RemoteObject? {
    return objectRegistry.findRemoteObject(id)
  }

  fun coroutineScope(nativeObject: Any?): CoroutineScope? {
    return objectRegistry.findCoroutineScope(nativeObject)
  }

  fun coroutineScope(id: String): CoroutineScope? {
    return objectRegistry.findCoroutineScope(id)
  }

  private val closeListeners = mutableListOf<(SubsequentAction?) -> Unit>()

  /**
   * Listeners run synchronously on the calling thread in the order they were added; the list is
   * never cleared, so each call fires all of them again.
   */
  fun close(subsequentAction: SubsequentAction? = null) {
    closeListeners.forEach { listener ->
      listener(subsequentAction)
    }
  }

  fun onClose(action: (SubsequentAction?) -> Unit) {
    closeListeners.add(action)
  }

  /**
   * A scope on the main looper uses Dispatchers.Main; any other looper gets a dispatcher named
   * NativeObject that wraps this handler.
   */
  private fun getDispatcher(): MainCoroutineDispatcher {
    return if (handler.looper == Looper.getMainLooper()) {
      Dispatchers.Main
    } else {
      handler.asCoroutineDispatcher("NativeObject")
    }
  }

}
