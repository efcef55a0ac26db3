/*
 * Applies zoomEnabled to the view and records it, treating null as false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.BooleanProperty

internal object ZoomEnabledProperty : BooleanProperty<TabrisImageView>("zoomEnabled", { view, value: Boolean? ->
  view.zoomEnabledProgrammatically = value ?: false
  view.setZoomable(value ?: false)
})
