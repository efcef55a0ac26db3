package com.eclipsesource.tabris.android.internal.nativeobject.video

import android.content.Context
import android.widget.FrameLayout

/**
 * The native object of a video view: a container around the Video that plays, if any.
 */
class VideoHolder(context: Context) : FrameLayout(context) {

  var video: Video? = null
}
