/*
 * Starts loading the boot script on create, for the intent's data URI or DEFAULT_APP, and collects
 * the loader's flow on the main scope while loading runs on IO. On success it puts a
 * TabrisFragment in the container. Once the fragment's scope exists, it routes console output to
 * logcat, relaunches or finishes on close, and boots. If no success arrives, an error text
 * replaces the fragment. Input and lifecycle callbacks are passed to the current fragment's scope
 * events when there is one.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.eclipsesource.tabris.android.boot.BootJsLoader
import com.eclipsesource.tabris.android.boot.BootJsResponse
import com.eclipsesource.tabris.android.boot.Resource
import com.eclipsesource.tabris.android.internal.javascript.Console
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * Starts the JS app at the URI the launching intent carries (by default the example in the
 * assets): loads its boot script, shows it in a TabrisFragment and boots it there. The events that
 * TabrisFragment does not forward reach the scope from here.
 */
class MainActivity : AppCompatActivity() {

  /**
   * Cancelled in onDestroy, so a load still in flight stops with the activity.
   */
  private val mainScope = MainScope()
  /**
   * Looked up at each use, so after a relaunch it is the newest fragment; it is null before the
   * first attach and after showError.
   */
  private val fragment get() = supportFragmentManager.findFragmentById(CONTAINER) as? TabrisFragment
  private val scope get() = fragment?.scope

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(FrameLayout(this).apply { id = CONTAINER })
    launch(intent.dataString ?: DEFAULT_APP)
  }

  /**
   * A Failure is not the end of a load: the loader tries boot.min.js before boot.js.
   */
  private fun launch(uri: String) = mainScope.launch {
    // Only the latest failure is kept, and it is shown only when no success follows.
    var failure: Resource.Failure<BootJsResponse>? = null
    var booted = false
    // Exceptions thrown while loading become a Failure with code -1, so they end in the error text
    // rather than escaping the coroutine.
    BootJsLoader(this@MainActivity).load(uri)
        .flowOn(Dispatchers.IO)
        .catch { emit(Resource.Failure(-1, it.message ?: it.toString())) }
        .collect {
          when (it) {
            is Resource.Loading -> Log.i(TAG, it.status)
            is Resource.Failure -> failure = it
            is Resource.Success -> {
              booted = true
              attach(it.data)
            }
          }
        }
    // E.g. two failures and no success show the second failure's message; a flow that emits
    // nothing shows the generic message.
    if (!booted) {
      showError(failure?.message ?: "No boot script source supports $uri")
    }
  }

  private fun attach(response: BootJsResponse) {
    val tabrisFragment = TabrisFragment.newInstance(response.baseUri)
    tabrisFragment.onScopeAvailable { scope ->
      scope.console.onLog { level, message -> Log.println(priorityOf(level), CONSOLE_TAG, message ?: "null") }
      // A close with a Launch action runs launch again for the new URI; a close with null ends the
      // activity.
      scope.onClose { action ->
        when (action) {
          is SubsequentAction.Launch -> launch(action.uri)
          null -> finish()
        }
      }
      // Boot comes after the console and close handlers are set, so early output and an early
      // close are handled.
      scope.boot(response.bootScripts)
    }
    // replace drops any fragment from an earlier launch.
    supportFragmentManager.beginTransaction().replace(CONTAINER, tabrisFragment).commit()
  }

  private fun showError(message: String) {
    Log.e(TAG, message)
    // commitNow removes the fragment at once, before the error text is added to the container.
    fragment?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
    findViewById<FrameLayout>(CONTAINER).addView(TextView(this).apply { text = message })
  }

  private fun priorityOf(level: Console.LogLevel) = when (level) {
    Console.LogLevel.ERROR -> Log.ERROR
    Console.LogLevel.WARN -> Log.WARN
    Console.LogLevel.INFO -> Log.INFO
    Console.LogLevel.DEBUG -> Log.DEBUG
    else -> Log.VERBOSE
  }

  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    // The result is ignored: listeners see touches but cannot consume them, and the views always
    // get them too.
    scope?.events?.notifyTouchEvent(event)
    return super.dispatchTouchEvent(event)
  }

  /**
   * When a listener consumes the key, super is skipped; with no scope, null == true is false and
   * super handles it.
   */
  override fun dispatchKeyEvent(event: KeyEvent) =
      scope?.events?.notifyDispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    scope?.events?.notifyActivityResult(requestCode, resultCode, data)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    scope?.events?.notifyActivityStateChanged(ActivityState.NEW_INTENT, intent)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    scope?.events?.notifyActivityStateChanged(ActivityState.CONFIGURATION)
  }

  override fun onLowMemory() {
    super.onLowMemory()
    scope?.events?.notifyActivityStateChanged(ActivityState.LOW_MEMORY)
  }

  override fun onDestroy() {
    // Cancelled before super so no load callback runs on a destroyed activity.
    mainScope.cancel()
    super.onDestroy()
  }

  companion object {
    const val DEFAULT_APP = "file:///android_asset/example"
    const val TAG = "tabris"
    const val CONSOLE_TAG = "tabris.console"
    private val CONTAINER = R.id.tabris_container
  }
}
