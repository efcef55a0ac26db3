/*
 * Creates and drives native views for "tabris.ScrollView". create builds a flex or composite
 * container and wraps it in a horizontal or vertical scroll view. call serves scrollToX and
 * scrollToY, and destroy tears down the container's children before the view itself. The property
 * list puts in the scroll view's own children property, which targets the inner container, and
 * adds the offset, state, layout and scrollbar properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.composite.flexLayout
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

import kotlin.math.roundToInt

class ScrollViewHandler(private val scope: ActivityScope) : ViewHandler<View>(scope) {

  override val type = "tabris.ScrollView"

  /**
   * Built lazily on first access, passing the scroll-specific children property to replaceOrAdd on
   * the inherited list before the other scroll properties are appended.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(ChildrenProperty(scope)) + listOf(LayoutProperty, OffsetXProperty, OffsetYProperty,
      ScrollXStateProperty, ScrollYStateProperty, ScrollbarVisibleProperty)
  }

  override fun create(id: String, properties: V8Object): FrameLayout {
    val layout = properties.getObjectOrNull("layout")
    // Only a layout whose display is exactly "flex" gets a flex container; a missing layout or any
    // other value falls back to Composite.
    val container: ViewGroup = if (layout?.getStringOrNull("display") == "flex") flexLayout(scope) else Composite(scope)
    val direction = properties.getStringOrNull("direction")
    // Any direction other than "horizontal", including none, produces a vertical scroll view.
    return if (direction == "horizontal") {
      TabrisHorizontalScrollView(scope, container)
    } else {
      (scope.activity.layoutInflater.inflate(R.layout.vertical_scroll_view, null) as TabrisVerticalScrollView).apply {
        this.scope = this@ScrollViewHandler.scope
        this.container = container
      }
    }
  }

  /**
   * Unknown method names return null.
   */
  override fun call(view: View, method: String, properties: V8Object) = when (method) {
    "scrollToX" -> scrollToX(view, properties)
    "scrollToY" -> scrollToY(view, properties)
    else -> null
  }

  private fun scrollToX(view: View, properties: V8Object) {
    properties.apply {
      // The offset arrives in dip and is converted to whole pixels, and the vertical position is
      // reset to 0.
      val offsetInPixel = getFloat("offset").toPixel(view).roundToInt()
      val animate = getBooleanOrNull("animate")
      // Smooth scrolling runs only when animate is true and the view is a horizontal scroll view;
      // a null or false animate jumps straight to the offset.
      if (animate == true) {
        (view as? TabrisHorizontalScrollView)?.smoothScrollTo(offsetInPixel, 0)
      } else {
        view.scrollTo(offsetInPixel, 0)
      }
    }
  }

  private fun scrollToY(view: View, properties: V8Object) {
    properties.apply {
      val offsetInPixel = getFloat("offset").toPixel(view).roundToInt()
      val animate = getBooleanOrNull("animate")
      // Same rule as scrollToX, but the smooth scroll needs a vertical scroll view.
      if (animate == true) {
        (view as? TabrisVerticalScrollView)?.smoothScrollTo(0, offsetInPixel)
      } else {
        view.scrollTo(0, offsetInPixel)
      }
    }
  }

  override fun destroy(view: View) {
    val container = when (view) {
      is TabrisHorizontalScrollView -> view.container
      is TabrisVerticalScrollView -> view.container
      else -> null
    }
    // Each child of the container is destroyed through the bridge, last child first, before the
    // scroll view itself.
    container?.childrenReversed()?.forEach {
      scope.bridge.destroy(it)
    }
    super.destroy(view)
  }
}
