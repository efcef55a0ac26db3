/*
 * Registers the "tabris.RadioButton" native type. It reuses the compound button handler's
 * properties minus "alignment". It creates a Material radio button whose width and height measure
 * specs pass through unconstrainWidthSpec and unconstrainHeightSpec before the default measurement
 * runs.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.radiobutton

import android.view.Gravity
import android.widget.RadioButton
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.button.NewLineTransformationMethod
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.v8.V8Object
import com.google.android.material.radiobutton.MaterialRadioButton

open class RadioButtonHandler(private val scope: ActivityScope) : CompoundButtonHandler<RadioButton>(scope) {
  override val type = "tabris.RadioButton"

  override val properties: List<Property<*, *>> by lazy {
    // The filtered list is computed once, on first access, because of the lazy delegate; with
    // "alignment" removed, no entry in this list targets the gravity set in create.
    super.properties.filter { it.name != "alignment" }
  }

  override fun create(id: String, properties: V8Object): MaterialRadioButton {
    return object : MaterialRadioButton(scope.activity) {
      override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(this.unconstrainWidthSpec(widthSpec), this.unconstrainHeightSpec(heightSpec))
      }
    }.apply {
      // Text starts at the leading edge and is centered vertically beside the button.
      gravity = Gravity.START or Gravity.CENTER_VERTICAL
      transformationMethod = NewLineTransformationMethod()
    }
  }
}
