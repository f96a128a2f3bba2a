/*
 * Adapts ExoPlayer to JZVD's media interface. prepare builds a fresh player for the current data
 * source and starts it. The control calls forward to that player and do nothing while there is
 * none. The player's listener callbacks are relayed to the current Jzvd through JZMediaManager's
 * main-thread handler. onVideoSizeChanged stores the size on JZMediaManager before telling the
 * view.
 */
package com.valtavel.holoball.utils

import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaManager
import cn.jzvd.JzvdMgr
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize

/**
 * The video player's engine on ExoPlayer. prepare() runs on JZMediaManager's media thread; the player's
 * events go back to the current Jzvd on the main thread.
 */
class JZExoPlayer : JZMediaInterface(), Player.Listener {
    private var exoPlayer: ExoPlayer? = null
    private var isPrepared = false

    override fun start() {
        exoPlayer?.playWhenReady = true
    }

    override fun prepare() {
        // Reset so that this player's first READY reports onPrepared once; later READY states
        // after seeks or buffering don't report it again.
        isPrepared = false
        // The player is built with the current Jzvd's context and listens to itself through this
        // adapter.
        exoPlayer = ExoPlayer.Builder(JzvdMgr.getCurrentJzvd().context).build().apply {
            addListener(this@JZExoPlayer)
            setMediaItem(MediaItem.fromUri(jzDataSource.currentUrl.toString()))
            playWhenReady = true
            prepare()
        }
    }

    override fun pause() {
        exoPlayer?.playWhenReady = false
    }

    /**
     * Reports the play request rather than actual playback, so it is true while buffering.
     */
    override fun isPlaying(): Boolean = exoPlayer?.playWhenReady ?: false

    override fun seekTo(time: Long) {
        exoPlayer?.seekTo(time)
    }

    override fun release() {
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun getCurrentPosition(): Long = exoPlayer?.currentPosition ?: 0

    override fun getDuration(): Long = exoPlayer?.duration ?: 0

    override fun setSurface(surface: Surface?) {
        exoPlayer?.setVideoSurface(surface)
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        // ExoPlayer has a single volume, so the two channels are averaged: 1.0 and 0.0 give 0.5.
        exoPlayer?.volume = (leftVolume + rightVolume) / 2
    }

    override fun setSpeed(speed: Float) {
        exoPlayer?.playbackParameters = PlaybackParameters(speed)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> if (!isPrepared) {
                isPrepared = true
                onMain { JzvdMgr.getCurrentJzvd()?.onPrepared() }
            }
            Player.STATE_ENDED -> onMain { JzvdMgr.getCurrentJzvd()?.onAutoCompletion() }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // The first value is ExoPlayer's error code; the second is always 0.
        onMain { JzvdMgr.getCurrentJzvd()?.onError(error.errorCode, 0) }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        JZMediaManager.instance().currentVideoWidth = videoSize.width
        JZMediaManager.instance().currentVideoHeight = videoSize.height
        onMain { JzvdMgr.getCurrentJzvd()?.onVideoSizeChanged() }
    }

    private fun onMain(action: () -> Unit) {
        JZMediaManager.instance().mainThreadHandler.post(action)
    }
}
