/*
 * Registers the "tabris.TextView" type, adds text-specific properties to the inherited view
 * properties, and creates TabrisTextView instances.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class TextViewHandler<T : TextView>(private val scope: ActivityScope) : ViewHandler<T>(scope) {

  override val type = "tabris.TextView"

  /**
   * Built lazily, so super.properties is read on first access and not during construction.
   */
  override val properties : List<Property<*, *>> by lazy {
    super.properties + listOf(
      TextProperty,
      TextColorProperty,
      FontProperty(scope),
      MessageProperty,
      LineSpacingProperty,
      SelectableProperty,
      AlignmentProperty,
      MarkupEnabledProperty,
      MaxLinesProperty,
      IncludeFontPaddingProperty)
  }

  override fun create(id: String, properties: V8Object): T {
    // Always returns a TabrisTextView cast to T, so a subclass whose T is another TextView type
    // needs its own create.
    @Suppress("UNCHECKED_CAST")
    return TabrisTextView(scope) as T
  }

}
