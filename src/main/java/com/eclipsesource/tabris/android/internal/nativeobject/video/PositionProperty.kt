/*
 * Reads the video's current playback position, or null when the holder has no video.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.AnyProperty

object PositionProperty : AnyProperty<VideoHolder>("position", null, { holder ->
  holder.video?.currentPosition
})
