/*
 * Connects a MediaBrowserCompat to AldenixMediaService for one Activity, builds a
 * MediaControllerCompat once connected, and keeps its metadata and playback state in one cached
 * MediaControllerState that is also pushed through a BehaviorSubject. setupForActivity must run
 * before start and stop, which do nothing while no browser exists. After that, the connection
 * callbacks bind or unbind the controller. Every state change also passes through notifyPlay,
 * which, while a user id is set, reports a newly playing item once to SHPlayManager. The transport
 * helpers act on whichever controller is currently bound.
 */
package com.aldenix.core.managers

import android.app.Activity
import android.content.ComponentName
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.aldenix.core.service.AldenixMediaService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

@Suppress("unused")
object SHMediaManager {

    private var mediaBrowser: MediaBrowserCompat? = null
    var mediaController: MediaControllerCompat? = null
        private set

    @JvmStatic
    fun getInstance(): SHMediaManager = this

    data class MediaControllerState(
        val metadata: MediaMetadataCompat?,
        val playbackState: PlaybackStateCompat?
    ) {
        val id: String? get() = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val currentPosition: Long
            get() {
                // Extrapolates from the last reported position. For example, position 10000 at
                // speed 1.0 updated 2000 ms ago gives 12000. A null playback state gives speed 0,
                // so the position stays fixed, and negative results are clamped to 0.
                val elapsed = speed * (SystemClock.elapsedRealtime() - updated)
                return (position + elapsed.toLong()).coerceAtLeast(0L)
            }
        val speed: Float get() = playbackState?.playbackSpeed ?: 0F
        val position: Long get() = playbackState?.position ?: 0L
        val updated: Long get() = playbackState?.lastPositionUpdateTime ?: 0L
        /**
         * Is -1 only when metadata is null; otherwise the value comes straight from the metadata.
         */
        val duration: Long get() = metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: -1L
        val isPlaying: Boolean get() = playbackState?.state == PlaybackStateCompat.STATE_PLAYING
        val isBuffering: Boolean
            get() {
                // A null state counts as not buffering, while CONNECTING counts as buffering.
                val state = playbackState?.state ?: return false
                return state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING
            }
    }

    val lastMediaState: MediaControllerState get() = lastControllerState
    /**
     * The same empty state seeds both the cache and the subject, so new subscribers receive a
     * value at once.
     */
    private val EMPTY_STATE = MediaControllerState(null, null)
    private var lastControllerState = EMPTY_STATE
    private val mediaStateSubject = BehaviorSubject.createDefault(EMPTY_STATE)

    // Listens to connection state changes of the media browser
    private val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            super.onConnected()
            bindController()
        }

        override fun onConnectionSuspended() {
            super.onConnectionSuspended()
            unbindController()
        }

        override fun onConnectionFailed() {
            super.onConnectionFailed()
            unbindController()
        }
    }

    // Listens to metadata and playback state changes of the media controller
    private val mediaCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // Each callback replaces only its own half of the cached state and keeps the other
            // half from the previous update.
            updateState(lastControllerState.copy(playbackState = state))
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            updateState(lastControllerState.copy(metadata = metadata))
        }
    }

    private var wActivity = WeakReference<Activity>(null)

    private fun updateState(mediaState: MediaControllerState) {
        // The cache is written before emitting, so subscribers that read lastMediaState see the
        // same value they were handed.
        lastControllerState = mediaState
        mediaStateSubject.onNext(mediaState)
        notifyPlay(mediaState)
    }

    private var prevPlayingMediaId: String? = null
    private var playDisposable: Disposable? = null
    private var userId: String? = null

    private fun notifyPlay(mediaState: MediaControllerState) {
        val userIdLocal = this.userId ?: return
        // Only metadata containing the disc-number key yields a trackable id. Anything else maps
        // to null, which also resets the previously reported id.
        val playingMediaId = if (mediaState.metadata?.containsKey(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER) == true) {
            mediaState.id
        } else {
            null
        }
        // Reports only when the id changes, so repeated playback-state updates for the same item
        // do not report again. Any earlier report subscription is disposed first.
        if (prevPlayingMediaId != playingMediaId) {
            this.prevPlayingMediaId= playingMediaId
            playDisposable?.dispose()
            val messageComponent = playingMediaId?.let { id -> AldenixMediaService.messageComponentFromMedia(id) }
            playDisposable = if (messageComponent != null && AldenixMediaService.isGlobalMedia(mediaState.metadata)) {
                SHPlayManager.markAsPlay(userIdLocal, messageComponent.channelType, messageComponent.channelId, messageComponent.messageId).subscribe()
            } else {
                null
            }
        }
    }

    private fun bindController() {
        val activity = wActivity.get() ?: return
        val browser = mediaBrowser ?: return
        val token = browser.sessionToken ?: return
        // An existing controller is reused. unbindController clears it, so the next connection
        // builds a fresh one from the new session token.
        if (mediaController == null) {
            mediaController = MediaControllerCompat(activity, token)
        }
        val controller = mediaController ?: return
        MediaControllerCompat.setMediaController(activity, controller)
        controller.registerCallback(mediaCallback)
        // Syncs immediately, because the callbacks only deliver later changes.
        updateState(lastControllerState.copy(controller.metadata, controller.playbackState))
    }

    private fun unbindController() {
        // If the activity has already been collected, this returns early and the controller and
        // cached state stay unchanged.
        val activity = wActivity.get() ?: return
        MediaControllerCompat.setMediaController(activity, null)
        mediaController?.unregisterCallback(mediaCallback)
        mediaController = null
        updateState(EMPTY_STATE)
    }

    fun pauseAnyActiveSession() {
        mediaController?.transportControls?.pause()
    }

    fun setupForActivity(activity: Activity) {
        wActivity = WeakReference(activity)
        mediaBrowser = MediaBrowserCompat(
            activity,
            ComponentName(activity, AldenixMediaService::class.java),
            connectionCallbacks,
            null
        )
    }

    fun destroy() {
        wActivity = WeakReference(null)
    }

    fun setUserId(userId: String?) {
        playDisposable?.dispose()
        if (this.userId != userId) {
            // A change of user stops whatever the current controller is playing.
            stopAny()
        }
        this.userId = userId
    }

    fun start() {
        mediaBrowser?.let { mediaBrowser ->
            if (!mediaBrowser.isConnected) {
                try {
                    mediaBrowser.connect()
                } catch (ex: Exception) {
                }
            }
            // Re-emits the cached state even when already connected, which also reruns notifyPlay.
            updateState(lastControllerState)
        }
    }

    fun stop() {
        mediaBrowser?.let { mediaBrowser ->
            try {
                mediaBrowser.disconnect()
            } catch (ex: Exception) {
            }
            // The controller is released here directly rather than through the connection
            // callbacks.
            unbindController()
        }
    }

    fun getMediaState(): Observable<MediaControllerState> {
        return mediaStateSubject
    }

    fun getMediaPlayingState(): Observable<Boolean> {
        return mediaStateSubject.map { it.isPlaying }
            .distinctUntilChanged()

    }

    fun getMediaActiveId(): Observable<String> {
        // An empty string stands for no current item, since RxJava 2 streams cannot carry null.
        return mediaStateSubject.map { it.id ?: "" }
            .distinctUntilChanged()
    }

    fun stopAny() {
        mediaController?.transportControls?.stop()
    }

    fun stopMediaWithId(id: String?) {
        // Passing null matches whenever the current metadata has no media id, including the empty
        // state.
        if (lastControllerState.id == id) {
            mediaController?.transportControls?.stop()
        }
    }

    fun stopNotGlobal() {
        mediaController ?: return
        // Nothing is stopped when no metadata is cached; otherwise only non-global media is
        // stopped.
        val metaData = lastControllerState.metadata ?: return
        if (!AldenixMediaService.isGlobalMedia(metaData)) {
            mediaController?.transportControls?.stop()
        }
    }


    const val TAG = "SHMediaManager"
}
