/*
 * Each VideoHolder is built with a Video child that fills it and is centered. The Video's state
 * and speed listeners send events to the holder's remote object, and the holder is registered for
 * activity pause and resume. Calls reach the Video through holder.video, and destroy undoes the
 * registration before playback stops.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

/**
 * `tabris.Video`: a VideoHolder around a Video. Methods play, pause and seek {position}; the
 * video's playback state and speed changes go to JS as stateChanged {state} and speedChanged
 * {speed}.
 */
open class VideoHandler(private val scope: ActivityScope) : ViewHandler<VideoHolder>(scope) {

  override val type = "tabris.Video"

  /**
   * Built once, on first access: the video properties are appended after the base view properties.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
      UrlProperty(scope),
      ControlsVisibleProperty,
      AutoPlayProperty,
      SpeedProperty,
      PositionProperty,
      DurationProperty,
      StateProperty
    )
  }

  override fun create(id: String, properties: V8Object) = VideoHolder(scope.activity).also { holder ->
    val video = Video(scope.activity)
    holder.addView(video, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
    // Assigned so that call, destroy and the holder's pause/resume handling can reach the Video.
    // Each of them tolerates null here.
    holder.video = video
    video.addPlaybackStateListener(object : Video.PlaybackStateListener {
      // The remote object is looked up on each change. When it is gone (null), the event is
      // dropped rather than failing.
      override fun playbackStateChanged(playbackState: Video.PlaybackState) =
        scope.remoteObject(holder)?.notify("stateChanged", "state", playbackState.id)
    })
    video.addPlaybackSpeedListener(object : Video.PlaybackSpeedListener {
      override fun playbackSpeedChanged(speed: Int) = scope.remoteObject(holder)?.notify("speedChanged", "speed", speed)
    })
    // Paired with the removal in destroy; until then the holder stores and restores the Video's
    // state on pause and resume.
    scope.events.addActivityStateListener(holder)
  }

  /**
   * Unknown methods are ignored and null is always returned. A seek without a numeric position
   * does nothing, and a fractional position is truncated, e.g. 1500.9 becomes 1500.
   */
  override fun call(holder: VideoHolder, method: String, properties: V8Object): Any? {
    when (method) {
      "play" -> holder.video?.start()
      "pause" -> holder.video?.pause()
      "seek" -> properties.getDoubleOrNull("position")?.let { holder.video?.seekTo(it.toInt()) }
    }
    return null
  }

  /**
   * The holder is unregistered before playback stops, then the base handler finishes the
   * destruction.
   */
  override fun destroy(holder: VideoHolder) {
    scope.events.removeActivityStateListener(holder)
    holder.video?.stopPlayback()
    super.destroy(holder)
  }
}
