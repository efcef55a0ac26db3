/*
 * Reports the video's playback state as its string id, such as "play", or null without a video.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.AnyProperty

object StateProperty : AnyProperty<VideoHolder>("state", null, { holder ->
  holder.video?.playbackState?.id
})
