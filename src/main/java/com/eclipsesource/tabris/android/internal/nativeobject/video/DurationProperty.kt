/*
 * Reads the video's duration, or null when the holder has no video.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import com.eclipsesource.tabris.android.AnyProperty

object DurationProperty : AnyProperty<VideoHolder>("duration", null, { holder ->
  holder.video?.duration
})
