package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ObjectProperty
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

/**
 * "background": {type: "color", color: [r, g, b, a]} paints the view in that color, {type: "image",
 * image: <image>} loads the image as the background drawable. Other types leave the background as
 * it is; null removes it.
 */
class BackgroundProperty(private val scope: ActivityScope) : V8ObjectProperty<View>("background", { view, background ->
  if (background != null) {
    // An unknown type changes nothing and leaves any earlier background in place. An image
    // background appears only when the loader delivers the drawable.
    when (background.getString("type")) {
      "color" -> view.setBackgroundColor(background.getArray("color").toColorInt())
      "image" -> scope.imageLoader.load(Image(scope, background.getOrNull("image")), view) { view.background = it }
    }
  } else {
    view.background = null
  }
})
