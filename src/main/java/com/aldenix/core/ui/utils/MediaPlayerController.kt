/*
 * Connects an ExoPlayer to a MediaPlayerControlView and reports player state to a weakly held
 * Listener. Taps and seeks on the view reach the player, and a tick every 250 ms on the main
 * looper pushes position, duration, buffering and play state back to the view. bindPlayer detaches
 * the old player's listener before it attaches a new one, and that listener restarts the tick and
 * rewinds playback at the end. bindMedia stores the uri, type, position and duration, so
 * rebindMedia can load the same media into a newly bound player.
 */
package com.aldenix.core.ui.utils

import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.aldenix.core.helper.CacheDataSourceFactory
import com.aldenix.core.views.MediaPlayerControlView

import java.lang.ref.WeakReference

class MediaPlayerController : MediaPlayerControlView.ControlListener {

    companion object {
        const val UNCACHED = "uncached"

        /**
         * Reposts itself only while prevState is true; the weak reference stops the loop once the
         * controller is gone, instead of the handler queue keeping it reachable.
         */
        private fun timerTick(weak: WeakReference<MediaPlayerController>) {
            val mediaPlayerController = weak.get()
            if(null != mediaPlayerController) {
                if (mediaPlayerController.prevState) {
                    mediaPlayerController.updateTime()
                    mediaPlayerController.handler.postDelayed({ timerTick(weak) }, 250)
                }
            }
        }
    }

    interface Listener {
        fun onPlayerLongPress(controller: MediaPlayerController): Boolean
        fun onPlayerNeed(controller: MediaPlayerController)
        fun onPlayerUser(controller: MediaPlayerController)
        fun onPlayerStateChanged(controller: MediaPlayerController, playWhenReady: Boolean, playbackState: Int)
    }

    internal var player: ExoPlayer? = null
        private set
    /**
     * activateTimer(false) clears every pending message on this handler, which ends the tick
     * chain.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private var listener: Player.EventListener? = null
    internal var controlView: MediaPlayerControlView? = null
        private set

    /**
     * Play state captured in onStartSeek so onStopSeek can restore it.
     */
    private var savedPlaying = false
    private var type: String? = null
    private var uri: Uri? = null
    var position: Long = 0
        private set
    private var duration: Long = 0

    internal var weakListener: WeakReference<Listener?> = WeakReference(null)

    fun setListener(listener: Listener) {
        weakListener = WeakReference(listener)
    }

    private fun updateTime() {
        // The stored duration stays unless the player reports a non-negative one, because
        // ExoPlayer reports a negative value while the duration is unknown.
        var dur = duration
        player?.let {
            it.duration.let {  playerDuration ->
                if (-1 < playerDuration) dur = playerDuration
            }
            position = it.currentPosition

            if (position < 0) position = 0L

            // The spinner shows only while buffering in the first 100 ms with play requested;
            // buffering at 5000 ms, for example, shows none.
            if (true
                && Player.STATE_BUFFERING == it.playbackState
                && 100 > it.currentPosition
                && true == it.playWhenReady
            ) {
                controlView?.setBuffering(true)
            } else {
                controlView?.setBuffering(false)
            }

            controlView?.setPlaying(it.playWhenReady)
        }
        duration = dur
        controlView?.setDuration(dur)
        controlView?.setPosition(position)
    }

    /**
     * When true, reaching the end rewinds to 0 and pauses.
     */
    var managesPlaybackState = true

    fun bindPlayer(player: ExoPlayer?) {
        bindPlayer(player, false)
    }

    /**
     * Whether the tick loop is running; the equality check below keeps a second tick chain from
     * starting.
     */
    private var prevState = false

    internal fun activateTimer(state: Boolean) {
        if (state == prevState) return
        prevState = state
        if (state) {
            val weak = WeakReference(this)
            timerTick(weak)
        } else {
            // A last refresh so the view shows the final position before the pending ticks are
            // dropped.
            updateTime()
            handler.removeCallbacksAndMessages(null)
        }
    }

    fun bindPlayer(player: ExoPlayer?, rebind: Boolean) {
        val oldPlayer = this.player

        // Rebinding the same non-null player detaches nothing; a different player, or null,
        // releases the old one and stops the timer.
        if (player == oldPlayer && player != null) {

        } else {
            if (oldPlayer != null) {
                this.player = null
                listener?.let {
                    oldPlayer.removeListener(it)
                    listener = null
                }
                controlView?.setPlaying(false)
                weakListener.get()?.onPlayerStateChanged(this, false, Player.STATE_IDLE)
                activateTimer(false)
            }
        }

        // A listener is attached only for a new non-null player, so binding the same player twice
        // never adds a duplicate.
        if (player != oldPlayer && player != null) {
            val weak = WeakReference(this)
            val listener = object : Player.EventListener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    weak.get()?.let {
                        it.activateTimer(true)
                        if (Player.STATE_ENDED == playbackState && it.managesPlaybackState) {
                            it.player?.seekTo(0)
                            it.player?.playWhenReady = false
                            it.controlView?.setPlaying(false)
                        }
                        it.weakListener.get()?.onPlayerStateChanged(
                            it, it.player?.playWhenReady ?: false, playbackState
                        )
                    }
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                    weak.get()?.player?.retry()
                }

            }

            this.player = player

            // Loads the stored media into the new player before its play state is read.
            if (rebind) rebindMedia()

            savedPlaying = player.isPlaying

            activateTimer(true)
            updateTime()

            weakListener.get()?.onPlayerStateChanged(this, player.playWhenReady, player.playbackState)

            player.addListener(listener)
            this.listener = listener
        }
    }

    fun bindControlView(cv: MediaPlayerControlView?) {
        if (cv != controlView) {
            controlView?.setControlListener(null)
            controlView = cv
            controlView?.setControlListener(this)
            updateTime()
        }
    }

    fun bindMedia(uri: Uri?, type: String?, position: Long, duration: Long) {
        val player = this.player
        // Fields and the view update even without a player, so rebindMedia can load the media once
        // one is bound.
        val url: Uri = uri ?: Uri.EMPTY

        this.uri = url
        this.type = type
        this.duration = duration
        this.position = position
        updateTime()

        if (null == player) return

        val cacheSourceFactory = CacheDataSourceFactory.getInstance()

        // "dash" and unknown types use the cache factory itself; "hls" and UNCACHED use its
        // default member.
        val source = when(type) {
            "dash" -> DashMediaSource.Factory(cacheSourceFactory).createMediaSource(url)
            "hls" -> HlsMediaSource.Factory(cacheSourceFactory.default).createMediaSource(url)
            UNCACHED -> ProgressiveMediaSource.Factory(cacheSourceFactory.default).createMediaSource(url)
            else -> ProgressiveMediaSource.Factory(cacheSourceFactory).createMediaSource(url)
        }

        player.prepare(source)
        player.seekTo(position)
        player.audioComponent?.volume = 1.0f
    }

    fun seek(position: Long) {
        this.position = position
        player?.let { it.seekTo(position) }
    }

    fun rebindMedia() {
        // Reuses the stored position, so playback resumes where it was; type is passed from the
        // field, which the last bindMedia call set.
        this.uri?.let {
            bindMedia(it, type, position, duration)
        }
    }

    fun bindMedia(url: String?, type: String?, position: Long, duration: Long) {
        // Any exception from parsing falls back to Uri.EMPTY.
        val uri: Uri = try {
            Uri.parse(url)
        } catch (e: java.lang.Exception) {
            Uri.EMPTY
        }
        bindMedia(uri, type, position, duration)
    }

    override fun onSeek(control: MediaPlayerControlView, position: Long) {
        // With no player, the listener is asked for one; this.player is read again below, so a
        // player bound synchronously still receives the seek.
        if (null == this.player) weakListener.get()?.onPlayerNeed(this)
        this.player?.let {
            it.seekTo(position)
            weakListener.get()?.onPlayerUser(this)
        }
    }

    override fun onPlayClick(control: MediaPlayerControlView) {
        if (null == this.player) weakListener.get()?.onPlayerNeed(this)
        this.player?.let {
            // Pauses if playing, otherwise requests play.
            it.playWhenReady = !it.isPlaying
            weakListener.get()?.onPlayerUser(this)
        }
    }

    override fun onStopSeek(control: MediaPlayerControlView) {
        this.player?.let {
            // Restores the state saved in onStartSeek.
            it.playWhenReady = savedPlaying
        }
    }

    override fun onStartSeek(control: MediaPlayerControlView) {
        if (null == this.player) weakListener.get()?.onPlayerNeed(this)
        this.player?.let {
            savedPlaying = it.isPlaying
            it.playWhenReady = false
        }
    }

    /**
     * Without a listener the long press is not consumed.
     */
    override fun onLongPress(control: MediaPlayerControlView): Boolean = weakListener.get()?.onPlayerLongPress(this) ?: false
}
