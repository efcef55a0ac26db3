/*
 * Keeps focus and the soft keyboard in step with remote objects. As a global focus listener, it
 * sends "blur" and "focus" to the remote objects behind FocusTarget views. When focus moves to
 * anything other than a FocusTarget or a SearchAutoComplete, it moves focus to the decor view and
 * hides the keyboard. As a touch listener, it clears focus from the current FocusTarget when a
 * finger lifts outside it. That clearing is posted to scope.handler and skipped once the bridge is
 * shut down.
 */
package com.eclipsesource.tabris.android.internal

import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.TextInput

internal class FocusHandler(internal val scope: ActivityScope) :
  ViewTreeObserver.OnGlobalFocusChangeListener, Events.TouchEventListener {

  private val inputMethodManager: InputMethodManager? by lazy {
    ContextCompat.getSystemService(scope.context, InputMethodManager::class.java)
  }

  // Re-used location buffer; initialized lazily.
  private val viewLocation: IntArray by lazy { IntArray(2) }

  override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
    if (oldFocus is FocusTarget) scope.remoteObject(oldFocus.registeredObject)?.notify("blur")

    if (newFocus is FocusTarget) {
      scope.remoteObject(newFocus.registeredObject)?.notify("focus")

      if ((newFocus as? TextInput)?.keyboardAppearanceMode ==
          TextInput.KeyboardAppearanceMode.NEVER) {
        // Keep the keyboard hidden for inputs that never show it
        inputMethodManager?.hideSoftInputFromWindow(scope.tabrisView.windowToken, 0)
      }
    } else if (newFocus !is SearchView.SearchAutoComplete) {
      // Move focus to the decor view and hide the keyboard, unless a SearchAutoComplete got focus
      if (!scope.activity.window.decorView.hasFocus()) {
        scope.activity.window.decorView.requestFocus()
      }
      inputMethodManager?.hideSoftInputFromWindow(scope.tabrisView.windowToken, 0)
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_UP) {
      val target: View? = scope.activity.currentFocus
      if (target != null && target is FocusTarget) {
        // Posted rather than run inline, so the bridge shutdown state is checked when the work
        // actually runs, and errors are logged instead of thrown.
        if (positionOutsideView(target, event.rawX, event.rawY)) {
          scope.handler.post {
            try {
              if (!scope.bridge.shutdown) {
                // Below API 28, blur is sent explicitly and only while the target is still
                // focused; from API 28 on, only clearFocus runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                  if (target.isFocused && !target.keepFocus) {
                    scope.remoteObject(target.registeredObject)?.notify("blur")
                    target.clearFocus()
                  }
                } else if (!target.keepFocus) {
                  target.clearFocus()
                }
              }
            } catch (ex: Throwable) {
              scope.log.error(ex)
            }
          }
        }
      }
    }
    return false
  }

  private fun positionOutsideView(v: View, rawX: Float, rawY: Float): Boolean {
    v.getLocationOnScreen(viewLocation)
    // Maps screen coordinates into the parent's frame. With left 10, a screen x of 110 and rawX
    // 150, x = 150 + 10 - 110 = 50, which falls inside a view spanning 10 to 100.
    val x = rawX + v.left - viewLocation[0]
    val y = rawY + v.top - viewLocation[1]
    return x < v.left || x >= v.right || y < v.top || y > v.bottom
  }
}
