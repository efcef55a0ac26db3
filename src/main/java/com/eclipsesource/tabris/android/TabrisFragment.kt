/*
 * Hosts a Tabris ActivityScope inside a Fragment. onCreateView reads the base URI, dev mode and
 * strict SSL flags from the bundle written by newInstance and builds the scope. It returns either
 * the scope's TabrisView or, when dev tools exist, a vertical layout with the toolbar above that
 * view. Back presses and view lifecycle transitions are forwarded to the scope's events, and
 * onDestroyView shuts the scope down and clears it. Listeners added through onScopeAvailable run
 * in onViewCreated, after the scope exists, and run again on every later view creation because the
 * list is never emptied.
 */
package com.eclipsesource.tabris.android

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.eclipsesource.tabris.android.internal.nativeobject.drawer.getOptimalDrawerWidth
import kotlin.jvm.JvmStatic

class TabrisFragment : Fragment() {

  var scope: ActivityScope? = null

  private val scopeAvailableListeners = mutableListOf<(ActivityScope) -> Unit>()

  /**
   * A back press is first offered to the scope as a KEYCODE_BACK key-down event; the scope is
   * closed only when that call does not return true.
   */
  private val backPressCallback = object : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
      if (scope?.events?.notifyKeyDownEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) != true) {
        scope?.close()
      }
    }
  }

  private val scopeLifecycleObserver = object : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() = notifyStateChanged(ActivityState.START)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() = notifyStateChanged(ActivityState.RESUME)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() = notifyStateChanged(ActivityState.PAUSE)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() = notifyStateChanged(ActivityState.STOP)

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() = notifyStateChanged(ActivityState.DESTROY)

    private fun notifyStateChanged(activityState: ActivityState) =
            scope?.events?.notifyActivityStateChanged(activityState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
    val baseUrl = requireArguments().getString(ARG_BASE_URI)
    val devMode = requireArguments().getBoolean(ARG_DEV_MODE)
    val strictSsl = requireArguments().getBoolean(ARG_STRICT_SSL)

    // A missing, empty or whitespace-only base URI throws IllegalArgumentException before any
    // scope is created.
    require(!baseUrl.isNullOrBlank())

    scope = ActivityScope(requireActivity(), Uri.parse(baseUrl), strictSsl, devMode)

    // The callback must be re-enabled here because onDestroyView disables it. Registering it with
    // viewLifecycleOwner removes it when this view is destroyed.
    backPressCallback.isEnabled = true
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

    // The observer turns each view lifecycle event into an ActivityState notification, for example
    // ON_PAUSE into PAUSE.
    viewLifecycleOwner.lifecycle.addObserver(scopeLifecycleObserver)

    // Without dev tools the TabrisView itself is the fragment's root view.
    return when (scope?.devTools) {
      null -> scope?.tabrisView
      else -> {
        setupDevTools()
        setupDevToolsUiComponents()
      }
    }
  }

  /**
   * The console goes into the TabrisView as its end drawer, with a width from
   * getOptimalDrawerWidth called with 360. The toolbar, at wrap-content height, is stacked above
   * the TabrisView, which fills the remaining space.
   */
  private fun setupDevToolsUiComponents(): LinearLayout {
    scope?.tabrisView?.let {
      val console = scope?.devTools?.console
      val drawerWidth = getOptimalDrawerWidth(requireNotNull(activity), 360)

      it.addView(console, DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
    }
    return LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      addView(scope?.devTools?.toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
      addView(scope?.tabrisView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
  }

  /**
   * On each visibility change the toolbar is shown or gone and the end drawer is closed. The
   * drawer stays unlocked only while the tools are visible, so a hidden console cannot be swiped
   * open.
   */
  private fun setupDevTools() {
    scope?.devTools?.run {
      onUiVisibilityChanged { visible ->
        toolbar.visibility = when (visible) {
          true -> View.VISIBLE
          false -> View.GONE
        }
        scope?.tabrisView?.run {
          closeEndDrawer()
          endDrawerLockMode = when (visible) {
            true -> DrawerLayout.LOCK_MODE_UNLOCKED
            false -> DrawerLayout.LOCK_MODE_LOCKED_CLOSED
          }
        }
      }
    }
  }

  /**
   * The scope is set in onCreateView, which runs before this, so requireNotNull holds here.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    scopeAvailableListeners.forEach { action ->
      action(requireNotNull(scope))
    }
  }

  /**
   * Returns the Boolean from the list add. An action added after onViewCreated first runs on the
   * next view creation.
   */
  fun onScopeAvailable(action: (scope: ActivityScope) -> Unit) = scopeAvailableListeners.add(action)

  /**
   * The scope is shut down before the reference is dropped; afterwards the callback and observer
   * no longer reach it.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    scope?.shutdown()
    backPressCallback.isEnabled = false
    viewLifecycleOwner.lifecycle.removeObserver(scopeLifecycleObserver)
    scope = null
  }

  companion object Factory {

    /**
     * By default dev mode is off and strict SSL is on.
     */
    @JvmStatic
    fun newInstance(baseUri: String, devMode: Boolean = false, strictSsl: Boolean = true) = TabrisFragment().apply {
      arguments = Bundle().apply {
        putString(ARG_BASE_URI, baseUri)
        putBoolean(ARG_DEV_MODE, devMode)
        putBoolean(ARG_STRICT_SSL, strictSsl)
      }
    }

    private const val ARG_BASE_URI = "baseUri"
    private const val ARG_DEV_MODE = "devMode"
    private const val ARG_STRICT_SSL = "strictSsl"
  }
}
