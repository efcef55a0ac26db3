/*
 * Creates the native widgets for the "tabris.ToggleButton" type, taking the compound-button
 * property list with this package's TextProperty put in through replaceOrAdd. Each button is built
 * on the activity with measuring changed and its text kept to one line.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.togglebutton

import android.widget.ToggleButton
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.button.NewLineTransformationMethod
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

open class ToggleButtonHandler(private val scope: ActivityScope) : CompoundButtonHandler<ToggleButton>(scope) {
  override val type = "tabris.ToggleButton"
  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(TextProperty)
  }

  override fun create(id: String, properties: V8Object): ToggleButton {
    return object : ToggleButton(scope.activity) {
      /**
       * Both incoming specs pass through the unconstrain helpers before the normal measuring runs.
       */
      override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(this.unconstrainWidthSpec(widthSpec), this.unconstrainHeightSpec(heightSpec))
      }
    }.apply {
      maxLines = 1
      transformationMethod = NewLineTransformationMethod()
    }
  }
}
