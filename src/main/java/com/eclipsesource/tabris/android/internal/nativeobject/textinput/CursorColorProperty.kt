package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.os.Build
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

/**
 * Tints the text cursor; null restores colorAccent. The cursor drawable can be read only from
 * Android Q on, so earlier versions keep the theme's cursor.
 */
internal class CursorColorProperty(private val scope: Scope) : V8ArrayProperty<InputLayout>("cursorColor", { nativeObject, value ->
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    // mutate() keeps the tint from reaching other inputs that share the drawable. If there is no
    // cursor drawable, nothing happens.
    nativeObject.textInput.textCursorDrawable?.mutate()
      ?.setTint(value?.toColorInt() ?: scope.context.getColorFromAttr(R.attr.colorAccent))
  }
})
