/*
 * Loads the "image" value with the scope's imageLoader; its callback sets the result as the tab's
 * icon.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.image.Image

class ImageProperty(private val scope: Scope) : AnyProperty<Tab>("image", { tab, value ->
  scope.imageLoader.load(Image(scope, value)) { tab.icon = it }
})
