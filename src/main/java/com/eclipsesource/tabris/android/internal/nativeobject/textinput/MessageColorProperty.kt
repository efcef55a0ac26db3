package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

/**
 * The color of the message, floating or not; null restores the theme's hint color.
 */
internal object MessageColorProperty : V8ArrayProperty<InputLayout>("messageColor", { layout, value ->
  val color = value?.toColorInt() ?: layout.context.getColorFromAttr(android.R.attr.textColorHint)
  /**
   * Both hints get the color, so it holds whether floatMessage is on or off.
   */
  layout.defaultHintTextColor = ColorStateList.valueOf(color)
  layout.textInput.setHintTextColor(color)
})
