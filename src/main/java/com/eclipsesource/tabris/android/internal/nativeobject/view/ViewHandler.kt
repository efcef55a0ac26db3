/*
 * Base handler for native views. At creation it gives the view a generated id and installs a touch
 * listener holder, which is registered under the object id. Later touch-event and resize
 * subscriptions are attached to or detached from the view, and the scope's listener registry is
 * kept in step. The lazily built property list supplies the common view properties. Destroy passes
 * children to the bridge in reverse order, then detaches the view from its parent.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.tabris.android.internal.ktx.shouldRemoveClickable
import com.eclipsesource.tabris.android.internal.toolkit.util.ListenEventTester

abstract class ViewHandler<T : View>(private val scope: ActivityScope) : ObjectHandler<T> {

  /**
   * Built on first access, so the scope-based properties are created once per handler instance.
   */
  override val properties: List<Property<*, *>> by lazy {
    listOf<CallbackProperty<View, *>>(
      AbsoluteBoundsProperty(scope),
      BackgroundProperty(scope),
      BoundsProperty,
      CornerRadiusProperty,
      ElevationProperty,
      EnabledProperty(),
      HighlightOnTouchProperty(scope),
      LayoutDataProperty,
      OpacityProperty,
      PaddingProperty,
      TransformProperty,
      VisibleProperty
    )
  }

  private val events = arrayOf("touchStart", "touchMove", "touchEnd", "touchCancel", "longPress")
  private val touchEventTester = ListenEventTester(events)
  private fun getListenerRegistry() = scope.listenerRegistry

  /**
   * Must run before any touch subscription, because listenTouch only looks up this holder in the
   * registry and silently does nothing when it is absent.
   */
  override fun postCreate(id: String, view: T) {
    view.id = View.generateViewId()
    val listener = TouchListenerHolder()
    getListenerRegistry().register(id, listener)
    view.setOnTouchListener(listener)
  }

  override fun listen(id: String, view: T, event: String, listen: Boolean) {
    when (event) {
      in events -> listenTouch(id, view, event, listen)
      "resize" -> listenResize(id, view, listen)
    }
  }

  private fun listenTouch(id: String, view: T, event: String, touch: Boolean) {
    if (touchEventTester.requiresListener(event, touch)) {
      getListenerRegistry().registry[id]
          ?.firstOrNull { it is TouchListenerHolder }
          ?.let { it as TouchListenerHolder }
          ?.let {
            // All five touch events share one TouchEventTouchListener, so subscribing to a second
            // event, such as touchMove after touchStart, adds nothing.
            if (it.listeners.none { it is TouchEventTouchListener }) {
              it.add(TouchEventTouchListener(scope, view))
            }
          }
      view.isClickable = true
    }
    else if (touchEventTester.needsToRemoveListener(event, touch, scope.remoteObject(id))) {
      getListenerRegistry().registry[id]
          ?.firstOrNull { it is TouchListenerHolder }
          ?.let { it as TouchListenerHolder }
          ?.let { it.removeListeners<TouchEventTouchListener>() }
      if (view.shouldRemoveClickable(scope)) {
        view.isClickable = false
      }
    }
  }

  private fun listenResize(id: String, view: T, resize: Boolean) {
    if (resize) {
      val listener = LayoutChangeListener(scope)
      view.addOnLayoutChangeListener(listener)
      getListenerRegistry().register(id, listener)
    } else {
      // Every layout listener is dropped from the registry entry, and the entry itself is removed
      // once it is empty. The listener stays null if none was registered.
      var listener: View.OnLayoutChangeListener? = null
      val registry = getListenerRegistry().registry
      registry[id]?.let {
        listener = it.firstOrNull { it is View.OnLayoutChangeListener } as? View.OnLayoutChangeListener?
        it.removeAll { it is View.OnLayoutChangeListener }
        if (it.isEmpty()) {
          (registry as MutableMap<String, *>).remove(id)
        }
      }
      view.removeOnLayoutChangeListener(listener)
    }
  }

  /**
   * Children are handed to the bridge last child first, before this view leaves its parent.
   */
  override fun destroy(view: T) {
    if (view is ViewGroup) {
      view.childrenReversed().forEach { scope.bridge.destroy(it) }
    }
    if (view.parent is ViewGroup) {
      (view.parent as ViewGroup).removeView(view)
    }
  }
}
