/*
 * Writes zoomLevel as the view's scale, null meaning 1.0; reads back the clamped scale.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.FloatProperty

internal object ZoomLevelProperty : FloatProperty<TabrisImageView>("zoomLevel",
  { view, value: Float? -> view.scale = value ?: 1.0f }, { view -> view.scale })
