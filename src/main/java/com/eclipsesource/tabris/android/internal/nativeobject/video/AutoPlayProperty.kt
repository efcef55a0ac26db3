/*
 * Passes a non-null autoPlay flag to the holder's video; null, or a holder without a video,
 * changes nothing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.BooleanProperty

object AutoPlayProperty : BooleanProperty<VideoHolder>("autoPlay", { holder, value ->
  if (value != null) {
    holder.video?.autoPlay = value
  }
})
