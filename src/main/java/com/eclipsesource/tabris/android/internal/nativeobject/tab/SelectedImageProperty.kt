/*
 * Loads the "selectedImage" value with the activity scope's imageLoader; its callback stores the
 * loaded result as the tab's selectedIcon.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tab

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.internal.image.Image

class SelectedImageProperty(private val scope: ActivityScope) : AnyProperty<Tab>("selectedImage", { tab, value ->
  scope.imageLoader.load(Image(scope, value)) { tab.selectedIcon = it }
})
