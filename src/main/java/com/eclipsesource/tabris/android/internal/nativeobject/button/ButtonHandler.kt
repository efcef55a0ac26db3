/*
 * Creates native buttons for "tabris.Button" and declares the properties they accept. create picks
 * a Style from the "style" property and uses ELEVATE when Style.find returns null. It then
 * inflates that style's layout, stores the style on the button, and makes each click notify
 * "select" on the button's remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.textview.TextViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

class ButtonHandler(private val scope: ActivityScope) : TextViewHandler<TabrisButton>(scope) {

  override val type: String = "tabris.Button"

  /**
   * Background, text color and corner radius go in through replaceOrAdd on the inherited
   * TextViewHandler list. The button-only properties are then appended, and ImageProperty is given
   * the scope so it can load images.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties
      .replaceOrAdd(BackgroundProperty)
      .replaceOrAdd(TextColorProperty)
      .replaceOrAdd(CornerRadiusProperty) + listOf(
        AutoCapitalizeProperty,
        ImageProperty(scope),
        ImageTintColorProperty,
        StrokeColorProperty,
        StrokeWidthProperty
      )
  }

  override fun create(id: String, properties: V8Object): TabrisButton {
    val style = TabrisButton.Style.find(properties.getStringOrNull("style")) ?: TabrisButton.Style.ELEVATE

    return (scope.activity
      .layoutInflater
      .inflate(
        style.layoutResId,
        null
      ) as TabrisButton)
      .also {
        // Must be set before any property is applied, because BackgroundProperty,
        // StrokeColorProperty and StrokeWidthProperty read button.style to find their default
        // values.
        it.style = style
        it.setOnClickListener { view ->
          scope.remoteObject(view)?.notify("select")
        }
      }
  }

}
