/*
 * Loads the image value through the scope's image loader. Once it has loaded, it is set as the
 * button icon and the padding is refreshed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.button

import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.image.Image

class ImageProperty(private val scope: Scope) : AnyProperty<TabrisButton>("image", { target, value ->
  scope.imageLoader.load(Image(scope, value), target) {
    target.icon = it
    target.updatePadding()
  }
})
