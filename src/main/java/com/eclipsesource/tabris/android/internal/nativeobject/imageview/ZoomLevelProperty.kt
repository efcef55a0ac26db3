package com.eclipsesource.tabris.android.internal.nativeobject.imageview

import com.eclipsesource.tabris.android.FloatProperty

internal object ZoomLevelProperty : FloatProperty<TabrisImageView>("zoomLevel",
  { value: Float? -> scale = value ?: 1.0f }, { scale })
