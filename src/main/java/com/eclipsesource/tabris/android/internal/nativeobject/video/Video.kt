/*
 * Extends the platform video view to track a playback state and a 0/1 speed, telling registered
 * listeners of changes. Setting uri drives loading: a new URI moves to OPEN, then media player
 * callbacks move the state through READY, STALE, PLAY, PAUSE, FAIL and FINISH, while start and
 * pause set state too. Listeners hear a state only when it changes, but hear every speed update.
 * storeState and restoreState keep the position across a pause.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.MediaController
import android.widget.VideoView

open class Video(
  context: Context,
  attrs: AttributeSet? = null,
) : VideoView(context, attrs), MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

  /**
   * Player from the last onPrepared; compared there so preparing the same player again fires no
   * second READY or autoplay.
   */
  private var mediaPlayer: MediaPlayer? = null
  /**
   * Milliseconds saved by storeState, 0 until then; restoreState seeks to it.
   */
  private var storedVideoPosition: Int = 0

  private val playbackStateListeners = mutableListOf<PlaybackStateListener>()
  private val playbackSpeedListeners = mutableListOf<PlaybackSpeedListener>()

  open var playbackState: Video.PlaybackState = Video.PlaybackState.EMPTY

  /**
   * The info listener is not set here but on each new player in onPrepared.
   */
  init {
    showMediaController(true)

    setOnPreparedListener(this)
    setOnErrorListener(this)
    setOnCompletionListener(this)
  }

  /**
   * Only a player that differs from the stored one gets the info listener and READY, and playback
   * starts only when autoPlay is true.
   */
  override fun onPrepared(mediaPlayer: MediaPlayer) {
    if (this.mediaPlayer != mediaPlayer) {
      this.mediaPlayer = mediaPlayer
      mediaPlayer.setOnInfoListener(this)
      updatePlaybackState(Video.PlaybackState.READY)
      if (autoPlay) {
        start()
      }
    }
  }

  override fun onCompletion(mediaPlayer: MediaPlayer) {
    updatePlaybackState(Video.PlaybackState.FINISH)
    updatePlaybackSpeed(PLAYBACK_SPEED_PAUSE)
  }

  /**
   * Every info code returns true. Buffering end or the first rendered frame reports PLAY or PAUSE
   * from the player's own isPlaying.
   */
  override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int) = when (what) {
    MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
      updatePlaybackState(Video.PlaybackState.STALE)
      updatePlaybackSpeed(PLAYBACK_SPEED_PAUSE)
      true
    }
    MediaPlayer.MEDIA_INFO_BUFFERING_END,
    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START,
    -> {
      if (mediaPlayer.isPlaying) {
        updatePlaybackState(Video.PlaybackState.PLAY)
        updatePlaybackSpeed(PLAYBACK_SPEED_PLAY)
      } else {
        updatePlaybackState(Video.PlaybackState.PAUSE)
        updatePlaybackSpeed(PLAYBACK_SPEED_PAUSE)
      }
      true
    }
    else -> true
  }

  /**
   * Returning true tells the player the error was handled, so the completion listener is not
   * called for it.
   */
  override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
    updatePlaybackState(Video.PlaybackState.FAIL)
    updatePlaybackSpeed(PLAYBACK_SPEED_PAUSE)
    return true
  }

  /**
   * Speed becomes 1 first; the state moves PAUSE to PLAY and FINISH to OPEN, while READY stays
   * READY until onInfo reports rendering start.
   */
  override fun start() {
    updatePlaybackSpeed(PLAYBACK_SPEED_PLAY)
    when (playbackState) {
      Video.PlaybackState.PAUSE -> updatePlaybackState(Video.PlaybackState.PLAY)
      Video.PlaybackState.FINISH -> updatePlaybackState(Video.PlaybackState.OPEN)
      else -> Unit
    }
    super.start()
  }

  /**
   * storeState must run before the state becomes PAUSE, since it saves only from PLAY; a second
   * pause keeps the first saved position.
   */
  override fun pause() {
    storeState()
    updatePlaybackState(Video.PlaybackState.PAUSE)
    updatePlaybackSpeed(PLAYBACK_SPEED_PAUSE)
    super.pause()
  }

  /**
   * true builds a new controller anchored on this view; false removes it by passing null.
   */
  open fun showMediaController(show: Boolean) {
    val mediaController = if (show) MediaController(context).apply { setAnchorView(this@Video) } else null
    setMediaController(mediaController)
  }

  /**
   * With no prepared player, 0 is saved.
   */
  open fun storeState() {
    if (playbackState == Video.PlaybackState.PLAY) {
      storedVideoPosition = mediaPlayer?.currentPosition ?: 0
    }
  }

  /**
   * Skipped in OPEN, where a source was just set or start followed FINISH.
   */
  open fun restoreState() {
    if (playbackState != Video.PlaybackState.OPEN) {
      seekTo(storedVideoPosition)
    }
  }

  /**
   * Nothing checks for duplicates, so a listener added twice is called twice.
   */
  open fun addPlaybackStateListener(listener: PlaybackStateListener): Boolean = playbackStateListeners.add(listener)
  open fun addPlaybackSpeedListener(listener: PlaybackSpeedListener): Boolean = playbackSpeedListeners.add(listener)

  open var uri: Uri? = null
    set(value) {
      field = value
      if (value == null) {
        // Stops and drops the old player so the next onPrepared counts as a new one and fires READY
        // again.
        mediaPlayer = null
        stopPlayback()
        updatePlaybackState(Video.PlaybackState.EMPTY)
      } else {
        // OPEN is set before setVideoURI, so listeners see it ahead of onPrepared's READY.
        updatePlaybackState(Video.PlaybackState.OPEN)
        setVideoURI(value)
      }
    }

  /**
   * Read only in onPrepared, so a change takes effect with the next new player.
   */
  open var autoPlay: Boolean = true

  open var playbackSpeed: Int = PLAYBACK_SPEED_PAUSE

  /**
   * Equal states are dropped: two buffering starts in a row notify STALE once.
   */
  private fun updatePlaybackState(playbackState: Video.PlaybackState) {
    if (playbackState != this.playbackState) {
      this.playbackState = playbackState
      playbackStateListeners.forEach { it.playbackStateChanged(playbackState) }
    }
  }

  /**
   * No equality check, so pausing after onCompletion reports speed 0 again.
   */
  private fun updatePlaybackSpeed(playbackSpeed: Int) {
    this.playbackSpeed = playbackSpeed
    playbackSpeedListeners.forEach { it.playbackSpeedChanged(playbackSpeed) }
  }

  companion object {
    const val PLAYBACK_SPEED_PAUSE = 0
    const val PLAYBACK_SPEED_PLAY = 1
  }

  /**
   * id is the string StateProperty reports.
   */
  enum class PlaybackState(val id: String) {
    EMPTY("empty"),
    OPEN("open"),
    READY("ready"),
    STALE("stale"),
    PLAY("play"),
    PAUSE("pause"),
    FAIL("fail"),
    FINISH("finish");
  }

  interface PlaybackStateListener {
    fun playbackStateChanged(playbackState: Video.PlaybackState): Any?
  }

  interface PlaybackSpeedListener {
    fun playbackSpeedChanged(speed: Int): Any?
  }
}
