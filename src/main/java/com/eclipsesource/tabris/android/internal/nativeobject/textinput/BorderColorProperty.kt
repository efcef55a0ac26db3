/*
 * Colors the input's border for the style in use. The underline style tints the input's background
 * drawable, falling back to the theme's colorAccent. Box styles get a color state list that
 * includes a disabled state.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState
import com.eclipsesource.tabris.android.internal.nativeobject.textinput.InputLayout.Style.UNDERLINE

internal class BorderColorProperty(
  private val scope: Scope
) : V8ArrayProperty<InputLayout>("borderColor", { nativeObject, value ->
  val color = value?.toColorInt()
  if (nativeObject.style == UNDERLINE) {
    // mutate() gives this view its own drawable, so the tint does not reach other views that share
    // the same drawable.
    nativeObject.textInput.background.mutate()
      .setTint(color ?: scope.context.getColorFromAttr(R.attr.colorAccent))
  } else {
    if (color != null) {
      nativeObject.setBoxStrokeColorStateList(color.withDisabledState(nativeObject.context))
    } else {
      // Null restores the style's own boxStrokeColor, or 0 if the attribute is missing, and the
      // attribute array is recycled after use.
      scope.context.obtainStyledAttributes(nativeObject.style.styleResId, intArrayOf(R.attr.boxStrokeColor))
        .run {
          nativeObject.setBoxStrokeColorStateList(getColor(0, 0).withDisabledState(nativeObject.context))
          recycle()
        }
    }
  }
})
