package com.eclipsesource.tabris.android.internal.nativeobject.popover

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.v8.V8Object

class PopoverHandler(private val scope: ActivityScope) : ObjectHandler<Popover> {

  override val type = "tabris.Popover"
  /**
   * The width is in px; null means the full window width.
   */
  override val properties: List<Property<Popover, *>> = listOf(
    ChildrenProperty(scope),
    WidthProperty(scope)
  )

  override fun create(id: String, properties: V8Object) = Popover(scope)

  /**
   * Only "open" and "close" act; any other method name is ignored.
   */
  override fun call(popover: Popover, method: String, properties: V8Object): Any? {
    when (method) {
      "open" -> popover.open()
      "close" -> popover.close()
    }
    return null
  }

  /**
   * The content's children are destroyed with the popover, which closes.
   */
  override fun destroy(popover: Popover) {
    // Children are destroyed from last to first before the dialog is dismissed.
    popover.content.childrenReversed().forEach { scope.bridge.destroy(it) }
    // The dismissal still sends "close" if the popover's remote object is found.
    popover.close()
  }
}
