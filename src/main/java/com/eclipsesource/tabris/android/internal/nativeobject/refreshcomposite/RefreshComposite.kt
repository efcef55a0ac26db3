/*
 * A swipe-to-refresh layout wraps one Composite that holds the actual children and reports each
 * pull gesture to the JavaScript side as a "refresh" event. Its enabled state is split: setEnabled
 * goes to the inner composite once it exists, while gestureEnabled decides whether the layout
 * reacts to swipes and is what isEnabled returns.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

class RefreshComposite(private val scope: ActivityScope) : SwipeRefreshLayout(scope.activity) {

  internal lateinit var composite: Composite
  internal val refreshListener = OnRefreshListener {
    // The safe call makes the event a no-op when the scope has no remote object for this view.
    scope.remoteObject(this)?.notify("refresh")
  }

  var gestureEnabled: Boolean = true
    set(value) {
      field = value
      // super.setEnabled is called directly because the overridden setEnabled would send the value
      // to the composite instead.
      super.setEnabled(value)
    }

  init {
    composite = Composite(scope)
    // Fills the parent in both dimensions.
    addView(composite, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    setOnRefreshListener(refreshListener)
  }

  override fun onMeasure(widthSpec: Int, heightSpec: Int) {
    val unconstrainWidthSpec = this.unconstrainWidthSpec(widthSpec)
    val unconstrainHeightSpec = this.unconstrainHeightSpec(heightSpec)
    super.onMeasure(unconstrainWidthSpec, unconstrainHeightSpec)
  }

  // Enabled state goes to the content; the layout itself only follows gestureEnabled
  override fun setEnabled(enabled: Boolean) {
    // Calls that arrive before init assigns composite fall back to the layout itself.
    if(::composite.isInitialized) {
      composite.isEnabled = enabled
    } else {
      super.setEnabled(enabled)
    }
  }

  override fun isEnabled(): Boolean {
    return gestureEnabled
  }
}
