/*
 * Exposes app-level operations to JavaScript: timers, lifecycle and key notifications, app
 * metadata, closing, external launches, sharing and screen capture. Timers live in a SparseArray
 * keyed by id, so cancelTimer and a repeating timer's own check see the same entries, and every
 * post goes through scope.handler. Capture resolves a Window and a source view from the target and
 * asks PixelCopy to fill a bitmap. Listener then compresses that bitmap to PNG on a worker thread
 * and posts the result back to the handler before calling JS.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat.PNG
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES
import android.util.SparseArray
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.PixelCopy.OnPixelCopyFinishedListener
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.ActivityState.DESTROY
import com.eclipsesource.tabris.android.ActivityState.PAUSE
import com.eclipsesource.tabris.android.ActivityState.RESUME
import com.eclipsesource.tabris.android.ActivityState.START
import com.eclipsesource.tabris.android.ActivityState.STOP
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.SubsequentAction
import com.eclipsesource.tabris.android.internal.ktx.boundsInWindow
import com.eclipsesource.tabris.android.internal.ktx.call
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.alertdialog.TabrisAlertDialog
import com.eclipsesource.tabris.android.internal.nativeobject.datedialog.DateDialog
import com.eclipsesource.tabris.android.internal.nativeobject.video.VideoHolder
import com.eclipsesource.v8.V8Function

import java.io.ByteArrayOutputStream

import kotlin.concurrent.thread

import okio.ByteString

internal open class App(
  private val scope: Scope,
  private val timers: SparseArray<Runnable> = SparseArray()
) : Events.ActivityStateListener, Events.DispatchKeyEventListener, Events.KeyDownListener {

  /**
   * The screen flag is the inverse of this value, so disabling the idle timeout keeps the screen
   * on. It only takes effect when the scope is an ActivityScope with a tabrisView.
   */
  open var idleTimeoutEnabled = true
    set(value) {
      field = value
      (scope as? ActivityScope)?.tabrisView?.keepScreenOn = !value
    }
  open var pinnedCertificates: List<PinnedCertificate>? = null
  open var trustedCertificates: List<ByteArray>? = null
  open var encodeColor: V8Function? = null
  open var encodeFont: V8Function? = null
  open val resourceBaseUri: String get() = scope.baseUri.toString()
  open val version: String get() = packageInfo.versionName
  open val versionId: String get() = packageInfo.versionCode.toString()
  open val identifier: String get() = packageInfo.packageName
  open val tabrisJsVersion: String get() = "3.8.0"
  override val keyDownPriority: Events.KeyDownListener.Priority = Events.KeyDownListener.Priority.VERY_HIGH
  /**
   * Not cached, so each read of version, versionId or identifier queries the package manager
   * again.
   */
  private val packageInfo: PackageInfo get() = scope.context.packageManager.getPackageInfo(scope.context.packageName, 0)
  // SHA-1 hex digests of the app's signing certificates
  open val signatures: List<String> by lazy {
    // Evaluated once on first access, and later reads return the same list.
    scope.context.packageManager.getPackageInfo(scope.context.packageName, PackageManager.GET_SIGNATURES)
      .signatures.map { ByteString.of(*it.toByteArray()).sha1().hex() }
  }

  /**
   * The runnable is stored under id before its first post, so cancelTimer works right away. A
   * repeating timer re-posts itself after each callback, while a one-shot timer closes its
   * callback after running it.
   */
  open fun startTimer(id: Int, delay: Long, repeat: Boolean, callback: V8Function) {
    val runnable = object : Runnable {
      override fun run() {
        if (repeat) {
          callback.call(scope)
          // Checked after the callback, so a cancelTimer call made inside the callback stops
          // rescheduling.
          if (timers.indexOfKey(id) >= 0) {
            scheduleTimer(this, delay)
          }
        } else {
          // Removed before the call, so a new timer started from the callback with the same id is
          // not deleted afterwards.
          timers.remove(id)
          callback.callAndClose(scope)
        }
      }
    }
    timers.put(id, runnable)
    scheduleTimer(runnable, delay)
  }

  private fun scheduleTimer(runnable: Runnable, delay: Long) {
    // Once the bridge is shut down, nothing is posted, so pending repeats simply stop.
    if (!scope.bridge.shutdown) {
      scope.handler.postDelayed(runnable, delay)
    }
  }

  /**
   * An unknown or already finished id is ignored.
   */
  open fun cancelTimer(id: Int) {
    val runnable = timers.get(id)
    if (runnable != null) {
      timers.remove(id)
      scope.handler.removeCallbacks(runnable)
    }
  }

  override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
    // Any state not listed maps to null, and no event is sent for it.
    val stateChange = when (activityState) {
      START -> "foreground"
      RESUME -> "resume"
      PAUSE -> "pause"
      STOP -> "background"
      DESTROY -> "terminate"
      else -> null
    }
    if (stateChange != null) {
      scope.remoteObject(this)?.notify(stateChange)
    }
  }

  override fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean {
    // The JS listener's return value decides the result. A missing remote object or a non-Boolean
    // return yields false.
    val result = scope.remoteObject(this)?.notify(
      eventType = "keyPress",
      arguments = mapOf(
        "keyCode" to keyEvent.keyCode,
        "character" to keyEvent.unicodeChar.toChar().toString(),
        "shiftKey" to keyEvent.isShiftPressed,
        "ctrlKey" to keyEvent.isCtrlPressed,
        "altKey" to keyEvent.isAltPressed,
        "functionKey" to keyEvent.isFunctionPressed,
        "action" to if (keyEvent.action == KeyEvent.ACTION_UP) "up" else "down",
        "time" to keyEvent.eventTime,
        "deviceId" to keyEvent.deviceId
      )
    ) as? Boolean
    return result == true
  }

  override fun onKeyDown(keyEvent: KeyEvent) = preventBackNavigation(keyEvent)

  /**
   * Only the back key reaches JS. Every other key returns false without a notification.
   */
  open fun preventBackNavigation(keyEvent: KeyEvent): Boolean {
    return if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
      val eventResult = scope.remoteObject(this)?.notify("backNavigation")
      eventResult as? Boolean == true
    } else false
  }

  open fun registerTypeface(id: String, typeface: Typeface) {
    scope.typefaceRegistry.register(id, typeface)
  }

  open fun close(restartUri: String? = null) {
    // A null restartUri closes with no follow-up action. Otherwise the URI is passed on as a
    // Launch action.
    scope.close(restartUri?.let { SubsequentAction.Launch(it) })
  }

  open fun launchExternalApp(url: String, successCallback: V8Function, errorCallback: V8Function) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // Checks that some activity resolves the intent first, so an unhandled URL goes to
    // errorCallback rather than to startActivity. success is reported as soon as the activity is
    // started.
    if (scope.context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) {
      scope.context.startActivity(intent)
      successCallback.call(scope)
    } else {
      errorCallback.call(scope, "No receiver found")
    }
  }

  open fun hideSoftInput() {
    ContextCompat.getSystemService(scope.context, InputMethodManager::class.java)
      ?.hideSoftInputFromWindow(
        if (scope is ActivityScope) scope.activity?.window?.decorView?.windowToken else null,
        0
      )
  }

  fun capture(target: Any?, onSuccess: V8Function, onError: V8Function) {
    try {
      // Fails with an exception on older devices, and the catch below turns its message into
      // onError.
      require(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        "App.capture() requires Android API Level 26 (Android 8.0)"
      }
      val window = getWindow(target)
      // Precedence is the VideoHolder's video, then the target itself as a View, then the window's
      // decor view.
      val bitmapTarget = (target as? VideoHolder)?.video ?: target as? View ?: window?.decorView

      if (window != null && bitmapTarget != null) {
        // Sized from the view's current layout. A zero width or height makes createBitmap throw,
        // which also ends in onError.
        val bitmap = Bitmap.createBitmap(bitmapTarget.getWidth(), bitmapTarget.getHeight(), ARGB_8888)
        val listener = Listener(scope, target, bitmap, onSuccess, onError)
        // A SurfaceView's content is copied from its own surface, with a null rect meaning the
        // whole surface. Other views are cropped out of the window by their bounds in the window.
        if (bitmapTarget is SurfaceView) {
          PixelCopy.request(bitmapTarget, null, bitmap, listener, scope.handler)
        } else {
          PixelCopy.request(window, bitmapTarget.boundsInWindow, bitmap, listener, scope.handler)
        }
      }
    } catch (e: Exception) {
      onError.callAndClose(scope, e.message)
    }
  }

  private fun getWindow(target: Any?): Window? {
    // Order matters: the Tabris dialog wrappers are matched before the generic Dialog case. A View
    // whose context is not an Activity yields null. Any other type throws, and capture reports
    // that through onError.
    return when (target) {
      is TabrisAlertDialog -> target.alertDialog.window
      is DateDialog -> target.datePicker?.dialog?.window
      is Dialog -> target.window
      is DialogFragment -> target.dialog?.window
      is View -> (target.context as? Activity)?.window
      else -> throw RuntimeException("Can not capture $target. No Window available.")
    }
  }

  open fun share(data: ShareData, onSuccess: V8Function, onError: V8Function) {
    // Only an ActivityScope can share. Other scopes get an error, and the callback is closed.
    if (scope is ActivityScope) {
      share(scope, data, onSuccess, onError)
    } else {
      onError.callAndClose(scope, "Sharing is only support from the ui context")
    }
  }

  data class PinnedCertificate(
    val host: String,
    val hash: String
  )

  /**
   * Keeps the bitmap and both callbacks alive until PixelCopy reports. It is invoked on
   * scope.handler because capture passes that handler in.
   */
  class Listener(
    private val scope: Scope,
    private val target: Any?,
    private val bitmap: Bitmap,
    private val onSuccess: V8Function,
    private val onError: V8Function
  ) : OnPixelCopyFinishedListener {

    @RequiresApi(VERSION_CODES.O)
    override fun onPixelCopyFinished(copyResult: Int) {
      if (copyResult == PixelCopy.SUCCESS) {
        // PNG compression at quality 100 can be slow, so it runs off the handler thread.
        thread {
          val stream = ByteArrayOutputStream()
          if (bitmap.compress(PNG, 100, stream)) {
            // Posting with no delay returns to the handler thread, where the callback is invoked.
            scope.handler.postDelayed({
              try {
                // The bridge may shut down while compression runs. In that case the result is
                // dropped, and any failure is logged instead of thrown on the handler.
                if (!scope.bridge.shutdown) {
                  onSuccess.callAndClose(scope, stream.toByteArray().toV8ArrayBuffer(scope))
                }
              } catch (e: Throwable) {
                scope.log.error(e)
              }
            }, 0)
          } else {
            // Like the success path, the error goes to JS from the scope handler, not this thread.
            scope.handler.post { onError.callAndClose(scope, "Could not compress bitmap captured from target $target.") }
          }
        }
      } else {
        // Copy failures are already on the handler thread, so onError is called directly.
        onError.callAndClose(scope, "Could not capture $target. ${getResultMessage(copyResult)}")
      }
    }

    @RequiresApi(VERSION_CODES.O)
    private fun getResultMessage(copyResult: Int): String {
      // Turns PixelCopy result codes into readable hints, with a generic message for any other
      // code.
      return when (copyResult) {
        PixelCopy.ERROR_DESTINATION_INVALID -> "The destination isn't a valid copy target. " +
          "The bitmap might be to large to copy or the destination has been destroyed."
        PixelCopy.ERROR_SOURCE_INVALID -> "The target is an invalid source. " +
          "This can happen if the source is hardware-protected or destroyed."
        PixelCopy.ERROR_SOURCE_NO_DATA -> "The source has nothing to copy from. " +
          "When the source is a Video widget this means that no buffers have been queued yet. " +
          "Wait for the source to produce a frame and try again."
        PixelCopy.ERROR_TIMEOUT -> "A timeout occurred while trying to acquire a buffer from the source to copy from."
        else -> "The reason for the failure is unknown."
      }
    }

  }

}
