/*
 * Creates the native view for "tabris.CheckBox". The view is a MaterialCheckBox subclass whose
 * onMeasure passes both size specs through unconstrainWidthSpec and unconstrainHeightSpec before
 * it measures. Its text goes through NewLineTransformationMethod, and the rest of its behaviour
 * comes from CompoundButtonHandler.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.checkbox

import android.widget.CheckBox
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.button.NewLineTransformationMethod
import com.eclipsesource.tabris.android.internal.nativeobject.compoundbutton.CompoundButtonHandler
import com.eclipsesource.v8.V8Object
import com.google.android.material.checkbox.MaterialCheckBox

open class CheckBoxHandler(private val scope: ActivityScope) : CompoundButtonHandler<CheckBox>(scope) {
  override val type = "tabris.CheckBox"

  override fun create(id: String, properties: V8Object): MaterialCheckBox {
    // The check box has to be an anonymous subclass because onMeasure is protected and can only be
    // changed by overriding it.
    return object : MaterialCheckBox(scope.activity) {
      override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(this.unconstrainWidthSpec(widthSpec), this.unconstrainHeightSpec(heightSpec))
      }
    }.apply {
      transformationMethod = NewLineTransformationMethod()
    }
  }
}
