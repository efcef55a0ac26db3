/*
 * Shows or hides the video's media controller from a non-null flag; null, or a holder without a
 * video, is ignored.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.BooleanProperty

object ControlsVisibleProperty : BooleanProperty<VideoHolder>("controlsVisible", { holder, value ->
  if (value != null) {
    holder.video?.showMediaController(value)
  }
})
