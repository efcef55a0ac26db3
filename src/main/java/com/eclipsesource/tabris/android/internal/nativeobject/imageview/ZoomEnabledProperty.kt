package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.BooleanProperty

internal object ZoomEnabledProperty : BooleanProperty<TabrisImageView>("zoomEnabled", { value: Boolean? ->
  zoomEnabledProgrammatically = value ?: false
  setZoomable(value ?: false)
})
