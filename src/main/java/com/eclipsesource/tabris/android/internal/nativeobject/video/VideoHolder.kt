package com.eclipsesource.tabris.android.internal.nativeobject.video

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events

/**
 * The native object of a video view: a container around the Video that plays, if any. It stores
 * the video's state when the activity pauses and restores it when the activity resumes.
 */
class VideoHolder(context: Context) : FrameLayout(context), Events.ActivityStateListener {

  /**
   * Set by VideoHandler.create right after the holder is built. It is null until then.
   */
  var video: Video? = null

  /**
   * Other activity states are ignored. Without a video, nothing is stored or restored.
   */
  override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
    when (activityState) {
      ActivityState.PAUSE -> video?.storeState()
      ActivityState.RESUME -> video?.restoreState()
      else -> Unit
    }
  }
}
