/*
 * Creates and destroys Action objects for the remote type tabris.Action and maps its five
 * properties onto Action fields. create builds an Action for the scope and ignores the passed
 * properties. destroy detaches the action from its toolbar.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

open class ActionHandler<T : Action>(private val scope: ActivityScope) : ObjectHandler<T> {

  override val type = "tabris.Action"
  override val properties: List<Property<*, *>> = listOf(
    EnabledProperty,
    ImageProperty(scope),
    PlacementProperty,
    TitleProperty,
    VisibleProperty
  )

  @Suppress("unchecked_cast")
  override fun create(id: String, properties: V8Object) = Action(scope) as T

  override fun destroy(action: T) {
    action.detach()
  }
}
