/*
 * Loads the given image value through the scope's image loader. The loader's callback then assigns
 * the loaded result to the action's image.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.image.Image

class ImageProperty(private val scope: Scope) : AnyProperty<Action>("image", { action, value ->
    scope.imageLoader.load(Image(scope, value)) {
      action.image = it
    }
})
