/*
 * The message goes to the floating hint while that is enabled, else to the text input's own hint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

internal object MessageProperty : StringProperty<InputLayout>("message", { layout, value ->
  if (layout.isHintEnabled) layout.hint = value
  else layout.textInput.hint = value
})
