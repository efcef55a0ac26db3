/*
 * Registers Switch widgets under "tabris.Switch", creating them for the scope's activity and
 * adding the four color properties to those inherited from CompoundButtonHandler.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.switchbutton

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.v8.V8Object

class SwitchHandler(private val scope: ActivityScope): CompoundButtonHandler<Switch>(scope) {

  override val type: String = "tabris.Switch"

  /**
   * Built once, on first access, from the parent's list.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(ThumbOnColorProperty, ThumbOffColorProperty, TrackOnColorProperty, TrackOffColorProperty)
  }

  override fun create(id: String, properties: V8Object): Switch =
    Switch(scope.activity)
}
