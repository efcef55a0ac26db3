/*
 * Reports the video's playback speed, 0 or 1, or null without a video.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.AnyProperty

object SpeedProperty : AnyProperty<VideoHolder>("speed", null, { holder ->
  holder.video?.playbackSpeed
})
