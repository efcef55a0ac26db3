/*
 * Sets the canvas input method from its string id; unknown or null values become ANY.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.StringProperty

object InputMethodProperty : StringProperty<InkCanvas>(
    "inputMethod",
    { canvas, inputMethod -> canvas.inputMethod = InkInputMethod.find(inputMethod) ?: InkInputMethod.ANY })
