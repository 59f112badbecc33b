/*
 * Plays audio for chat messages, podcasts and recordings in the background as a media browser
 * service, exposing one ExoPlayer through a MediaSessionCompat via MediaSessionConnector. A
 * controller's prepare-from-media-id request reaches onPrepareFromMediaId, which either builds
 * recording metadata at once or watches the referenced message and turns each message update into
 * MediaMetadataCompat. updateCurrentItem is the single place that stores that metadata in
 * currentItem and swaps or refreshes the player's source; the metadata provider, the queue
 * navigator and the stop dispatcher read or clear the same field. Player state drives the
 * notification, and posting or cancelling the notification drives foreground start, foreground
 * stop and stopSelf. onCreate must run before any of this, because it creates the session and
 * connector the other methods use.
 */
package com.aldenix.core.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.aldenix.core.R
import com.aldenix.core.helper.CacheDataSourceFactory
import com.aldenix.core.managers.SHMediaLibraryManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.monitor.MonitorStore
import com.aldenix.core.service.media.AldenixMediaNotificationManager

import io.reactivex.disposables.Disposable

import java.io.File
import java.lang.ref.WeakReference

import kotlin.jvm.JvmStatic

/**
 * Browsing is not offered: clients get an empty root and no children, so the session token set in
 * onCreate is what they use to control playback.
 */
class AldenixMediaService : MediaBrowserServiceCompat() {
    companion object {
        private val TAG = AldenixMediaService::class.java.simpleName
        private const val MY_MEDIA_ROOT_ID = "media_root_id"
        private const val MY_EMPTY_MEDIA_ROOT_ID = "empty_root_id"

        /**
         * These values are stored under METADATA_KEY_DISC_NUMBER to tag each item's kind;
         * updateCurrentItem and isGlobalMedia read them back from that key.
         */
        private const val MEDIA_DISK_REGULAR = 0L
        private const val MEDIA_DISK_PODCAST = 1L
        private const val MEDIA_DISK_RECORDING = 2L

        /**
         * Set as the action of the session activity intent built in onCreate.
         */
        @JvmField
        val ALDENIX_MEDIA_ACTION = "com.aldenix.core.service.AldenixMediaService.ACTION"

        /**
         * Request code of the session activity PendingIntent.
         */
        @JvmField
        val SESSION_REQUEST_CODE = 34523

        /**
         * Extras key checked by onPrepareFromMediaId; the value MEDIA_HINT_RECORDING makes the
         * media id itself be played as a recording URI.
         */
        private const val MEDIA_HINT = "MEDIA_HINT"
        private const val MEDIA_HINT_RECORDING = "MEDIA_HINT_RECORDING"

        @JvmStatic
        fun isGlobalMedia(metadata: MediaMetadataCompat?): Boolean {
            // True only when metadata exists, carries a disc number and that number is the podcast
            // tag 1; regular items (0), recordings (2) and metadata without the key give false.
            metadata ?: return false
            return metadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER)
                    && metadata.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER) == MEDIA_DISK_PODCAST
        }
        /**
         * Parsed parts of a "message" media id; messageId equals baseId when the id has only three
         * path segments.
         */
        data class MessageComponent(
                val channelType: ChannelType,
                val channelId: String,
                val baseId: String,
                val messageId: String
        )

        @JvmStatic
        fun messageComponentFromMedia(mediaId: String): MessageComponent? {
            val uri = Uri.parse(mediaId)
            return if (uri != null && uri.scheme == "message") {
                val list = (uri.encodedPath ?: "").split("/").filterNot { it.isEmpty() }
                when(list.size) {
                    3 -> MessageComponent(ChannelType.fromCommonType(list[0]), list[1], list[2], list[2])
                    4 -> MessageComponent(ChannelType.fromCommonType(list[0]), list[1], list[2], list[3])
                    else -> null
                }
            } else {
                null
            }
        }
        @JvmStatic
        fun messageIdFromMedia(mediaId: String): String? {
            val uri = Uri.parse(mediaId)
            return if (uri != null && uri.scheme == "message") {
                val list = (uri.path ?: "").split("/")
                if (list.size >= 3) {
                    list.last()
                } else {
                    null
                }
            } else {
                null
            }
        }
        @JvmStatic
        fun messageToMediaId(message: PacketBase):String? {
            // Slashes are stripped from streamId and groupType so each fills exactly one path
            // segment; a null in either makes the whole result null.
            val id = message.id
            val channelType = message.streamId?.replace("/", "")?: return null
            val baseId = message.groupType?.replace("/", "") ?: return null
            // A podcast forwarded from a feed, with a ref id but no tweet id, maps to a feed id
            // built from forwardFrom and forwardFromRefId. messageComponentFromMedia reads that as
            // three segments, with the ref id as messageId.
            return if (!message.forwardFrom.isNullOrBlank() && message.forwardFromType == "feed" && message.numType == PacketBase.TYPE_PODCAST && !message.forwardFromRefId.isNullOrBlank() && message.forwardFromTweetId.isNullOrBlank()) {
                "message:///feed/${message.forwardFrom}/${message.forwardFromRefId}"
            } else {
                // With a tweet_id the id has four segments, so the parser takes the message id
                // from the last one; without a tweet_id there are three.
                if (!message.tweet_id.isNullOrBlank()) {
                    "message:///${baseId}/${channelType}/${message.tweet_id}/${id}"
                } else {
                    "message:///${baseId}/${channelType}/${id}"
                }
            }
        }

        /**
         * Passed as extras with a prepare request to select the recording branch of
         * onPrepareFromMediaId.
         */
        @JvmStatic
        fun recordingExtras(): Bundle = Bundle().apply { putString(MEDIA_HINT, MEDIA_HINT_RECORDING) }

    }

    /**
     * The media id doubles as the playable URI. Disc number 2 marks the item as a recording, so
     * updateCurrentItem reads it through the default data source rather than the cache one.
     */
    private fun recordingToMedia(mediaId: String, extras: Bundle? = null): MediaMetadataCompat {
        val displayName = getString(R.string.app_name)
        val title = getString(R.string.recording)

        return MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, displayName)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayName)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, title)
            putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, MEDIA_DISK_RECORDING)
        }.build()
    }
    /**
     * Returns null for any type other than audio (4), audio photo (7) or podcast (8). The disc number
     * marks the kind: 0 is regular and 1 is podcast.
     */
    private fun messageToMedia(mediaId: String, message: Message, extras: Bundle? = null): MediaMetadataCompat? {
        val messageStore = SHMediaLibraryManager.getMessageStore(message)
        val isPodcast = message.numType == PacketBase.TYPE_PODCAST
        val isAudio = message.numType == PacketBase.TYPE_AUDIO
        val isAudioPhoto = message.numType == PacketBase.TYPE_AUDIO_PHOTO
        if (isAudio || isAudioPhoto || isPodcast) {
            // Reset to 0 when the content is not available in the local store
            var downloadStatus = 2L

            val displayIconUri: String?
            val onDisk = if (isAudio) {
                messageStore?.get("content")?.let {
                    Uri.fromFile(File(it)).toString()
                } ?: run {
                    downloadStatus = 0L
                    message.content
                }
            } else {
                messageStore?.get("additionalContent")?.let {
                    Uri.fromFile(File(it)).toString()
                } ?: run {
                    downloadStatus = 0L
                    message.additionalContent
                }
            }
            val displayName = getString(R.string.app_name)
            var title = getString(R.string.audio)
            // Podcasts take the album from podcast_name formatted with displayName, or with "#"
            // when that is blank, and use the message title. Other kinds use the app name as album
            // and replace the "audio" title with the caption when the caption is not blank.
            val (album, discNumber) = if (isPodcast) {
                val album = getString(
                    R.string.podcast_name,
                    if (message.displayName.isNullOrBlank()) "#" else message.displayName
                )
                title = message.title
                displayIconUri = messageStore?.let {
                    // The podcast icon is the store's "content" entry, looked up with
                    // message.content as the second argument. When the store is null or that
                    // lookup gives null, the thumbnail URL is used.
                    it.get("content", message.content)?.let {
                        Uri.fromFile(File(it)).toString()
                    }
                } ?: run {
                    message.thumbNailUrl
                }

                Pair(album, MEDIA_DISK_PODCAST)
            } else {
                displayIconUri = null
                if (!message.caption.isNullOrBlank()) {
                    title = message.caption
                }
                Pair(displayName, MEDIA_DISK_REGULAR)
            }
            return MediaMetadataCompat.Builder().apply {
                putString(
                        MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        mediaId
                )
                putString(
                        MediaMetadataCompat.METADATA_KEY_MEDIA_URI,
                        onDisk
                )
                putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                // The album fills both artist and display title, and the title fills both title
                // and display subtitle.
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, album)
                putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, album)
                putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                        title
                )
                putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        displayIconUri
                )
                // Non-positive durations are written as -1; the metadata provider falls back to
                // this value when the player has no fixed duration.
                putLong(
                        MediaMetadataCompat.METADATA_KEY_DURATION,
                        if (message.durationMs > 0L) message.durationMs else -1
                )
                putLong(
                        MediaMetadataCompat.METADATA_KEY_DISC_NUMBER,
                        discNumber
                )
                // 2 when a local file was found, 0 when the message's own value is used;
                // updateCurrentItem reads this key to pick the data source.
                putLong(
                        "android.media.metadata.DOWNLOAD_STATUS",
                        downloadStatus
                )

            }.build()
        } else {
            return null
        }
    }
    /**
     * Music content with media usage, applied to the player in exoPlayer with audio focus handling
     * turned on.
     */
    private val sAudioAttributes = AudioAttributes.Builder()
            .setContentType(C.CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()
    /**
     * Set by updateCurrentItem and cleared by dispatchStop; read by the metadata provider, the
     * queue navigator and the subscriber in onPrepareFromMediaId.
     */
    private var currentItem: MediaMetadataCompat? = null
    /**
     * Tracks whether startForeground is in effect, so onNotificationPosted calls it once per
     * foreground period.
     */
    private var isForegroundService = false

    /**
     * Subscription to message updates for the current prepare request; it is disposed before each
     * new request, on stop and on destroy.
     */
    private var prepareDisposable: Disposable? = null
    /**
     * Watch on the message being prepared. It is kept across requests for the same message id, so
     * the subscription can be renewed without clearing the player.
     */
    private var messageMonitor: MonitorStore.Reference<String, Message, SHMessageManager.MessageMonitor>? = null
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private var notificationManager: AldenixMediaNotificationManager? = null

    /**
     * Compares the new item's media URI with the one in currentItem. The same URI only refreshes
     * the session queue, metadata and notification, so playback continues in place. A different
     * URI builds a new progressive source and prepares it. A null item or null URI clears
     * currentItem and drops the player's first item. The notification's podcast flag is set first
     * in every case, and is false for a null item.
     */
    private fun updateCurrentItem(item: MediaMetadataCompat?, playWhenReady: Boolean, extras: Bundle? = null) {

        val cacheDataSourceFactory =
            CacheDataSourceFactory.getInstance()
        val currentItemUri = currentItem?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
        val newItemUri = item?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
        // The kind is read from the disc number; a null item counts as 0, regular.
        val currentType = item?.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER) ?: 0L
        val currentDownloadStatus = item?.getLong("android.media.metadata.DOWNLOAD_STATUS") ?: 0L
        notificationManager?.setPodcast(currentType == MEDIA_DISK_PODCAST)
        if (newItemUri != null) {
            currentItem = item
            if (currentItemUri == newItemUri) {
                mediaSessionConnector.invalidateMediaSessionQueue()
                mediaSessionConnector.invalidateMediaSessionMetadata()

                notificationManager?.updateNotification()

            } else {
                // Recordings and items with download status 2 use the factory's default data
                // source; everything else goes through the cache factory itself.
                val mediaSource = if (currentType == MEDIA_DISK_RECORDING || currentDownloadStatus == MEDIA_DISK_RECORDING) {
                    ProgressiveMediaSource.Factory(cacheDataSourceFactory.default)
                            .createMediaSource(MediaItem.fromUri(newItemUri))
                } else {
                    ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(newItemUri))
                }
                exoPlayer.setMediaSource(mediaSource)
                exoPlayer.prepare()
            }
        } else {
            currentItem = null
            // The count check keeps removeMediaItem(0) from running on an empty player.
            if (exoPlayer.mediaItemCount > 0) {
                exoPlayer.removeMediaItem(0)
                exoPlayer.prepare()
            }
        }
    }

    /**
     * Recording hints play the id directly. "message" ids start or reuse a watch on the message
     * and resolve metadata again on each update. Any other id clears playback.
     */
    private fun onPrepareFromMediaId(
            mediaId: String,
            playWhenReady: Boolean,
            extras: Bundle?
    ) {
        // Any message watch and subscription are dropped first, so a later message event cannot
        // replace the recording.
        if (extras?.getString(MEDIA_HINT) == MEDIA_HINT_RECORDING) {
            prepareDisposable?.dispose()
            prepareDisposable = null
            messageMonitor?.release()
            messageMonitor = null
            updateCurrentItem(recordingToMedia(mediaId, extras), playWhenReady, extras)
            exoPlayer.playWhenReady = playWhenReady
            return
        }
        val component = messageComponentFromMedia(mediaId)
        prepareDisposable?.dispose()
        prepareDisposable = null
        if (component != null) {
            // Only a new message id resets the player and shows a connecting state; a repeated
            // request for the same message keeps the loaded item and the existing watch.
            if (messageMonitor?.get()?.messageId != component.messageId) {
                updateCurrentItem(null, false, null)
                // Metadata holding only the media id lets controllers show which item is loading
                // before the message arrives.
                mediaSession.setMetadata(
                        MediaMetadataCompat.Builder().apply {
                            putString(
                                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                                    mediaId
                            )
                        }.build()
                )
                mediaSession.setPlaybackState(
                        PlaybackStateCompat.Builder().apply {
                            setState(PlaybackStateCompat.STATE_CONNECTING, 0, 0f)
                        }.build()
                )
                // The old watch is closed before the new one replaces it.
                messageMonitor?.close()
                messageMonitor = SHMessageManager.watchForMessage(
                        channelId = component.channelId,
                        baseId = component.baseId,
                        messageId = component.messageId,
                        type = component.channelType
                )
            }
            // Holds the requested playWhenReady until the first event that yields an item, then
            // applies it once and clears it, so later message updates do not override a later
            // pause or play.
            var playWhenReadyTemp:Boolean? = playWhenReady
            // The subscription stays null when there is no watch.
            prepareDisposable = messageMonitor?.get()?.let { monitor ->
                monitor.eventSourceUi.subscribe { event ->
                    updateCurrentItem(event.value?.let {
                        messageToMedia(mediaId, it, extras)
                    }, playWhenReady, extras)
                    playWhenReadyTemp?.run {
                        if (currentItem != null) {
                            exoPlayer.playWhenReady = this
                            playWhenReadyTemp = null
                        }
                    }
                    // When no playable item resulted, the session publishes the bare media id with
                    // STATE_ERROR, subject to the hint check on the event.
                    if (currentItem == null && event.hint !== "MESSAGE_LOCAL_HINT") {
                        mediaSession.setMetadata(
                                MediaMetadataCompat.Builder().apply {
                                    putString(
                                            MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                                            mediaId
                                    )
                                }.build()
                        )
                        mediaSession.setPlaybackState(
                                PlaybackStateCompat.Builder().apply {
                                    setState(PlaybackStateCompat.STATE_ERROR, 0, 0f)
                                }.build()
                        )
                    }
                }
            }
        } else {
            // Ids that do not parse as message ids release the watch and clear the player.
            messageMonitor?.close()
            messageMonitor = null
            updateCurrentItem(null, false, null)
        }
    }
    /**
     * Lazy, so it is built on first use in onCreate, after the service context is attached and
     * after playerListener, declared below, has been initialized.
     */
    private val exoPlayer: ExoPlayer by lazy {
        SimpleExoPlayer.Builder(this).build().apply {
            setAudioAttributes(sAudioAttributes, true)
            // Playback pauses when audio output becomes noisy, for example when headphones are
            // unplugged.
            setHandleAudioBecomingNoisy(true)
            addListener(playerListener)
        }
    }
    /**
     * Shows the notification while the player is buffering or ready and hides it in the idle and
     * ended states; lastState is kept so a pause can be checked against it.
     */
    private val playerListener: Player.EventListener = object: Player.EventListener {
        // Every callback does nothing once the service has been garbage collected.
        private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
        var lastState = Player.STATE_IDLE
        override fun onPlaybackStateChanged(state: Int) {
            super.onPlaybackStateChanged(state)
            lastState = state
            wSelf.get()?.run {
                if (state == Player.STATE_BUFFERING || state == Player.STATE_READY) {
                    notificationManager?.showNotificationForPlayer(exoPlayer)
                } else {
                    notificationManager?.hideNotification()
                }
            }
        }
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            super.onPlayWhenReadyChanged(playWhenReady, reason)
            wSelf.get()?.run {
                // A pause while ready leaves the foreground but keeps the notification, because
                // the argument to stopForeground is false.
                if (lastState == Player.STATE_READY && !playWhenReady) {
                    stopForeground(false)
                    isForegroundService = false
                }
            }
        }
    }
    private val notificationListener: PlayerNotificationManager.NotificationListener = object:
        PlayerNotificationManager.NotificationListener {
        private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
            super.onNotificationPosted(notificationId, notification, ongoing)
            wSelf.get()?.run {
                // Only an ongoing notification starts the foreground, and only once.
                // startForegroundService makes the service started rather than only bound, and
                // startForeground then attaches the notification.
                if (ongoing && !isForegroundService) {
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this.javaClass)
                    )
                    startForeground(notificationId, notification)
                    isForegroundService = true
                }
            }
        }
        override fun onNotificationCancelled(
            notificationId: Int,
            dismissedByUser: Boolean
        ) {
            super.onNotificationCancelled(notificationId, dismissedByUser)
            wSelf.get()?.run {
                // Cancellation removes the notification, leaves the foreground and stops the
                // service. A dismissal by the user also sends stop through the session, which
                // reaches dispatchStop below.
                stopForeground(true)
                isForegroundService = false
                stopSelf()
                if (dismissedByUser) {
                    mediaSession.controller.transportControls.stop()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The session activity relaunches the app's launcher entry, tagged with
        // ALDENIX_MEDIA_ACTION; if there is no launch intent, no session activity is set.
        val activityIntent = packageManager?.getLaunchIntentForPackage(packageName)?.apply {
            action = ALDENIX_MEDIA_ACTION
        }
        val pendingActivityIntent = activityIntent?.run {
            PendingIntent.getActivity(this@AldenixMediaService, SESSION_REQUEST_CODE, activityIntent, 0)
        }
        // The session is active at once, and its token is given to the browser service so that
        // connecting clients reach it.
        mediaSession = MediaSessionCompat(this, AldenixMediaService::class.java.simpleName).apply {
            setSessionActivity(pendingActivityIntent)
            isActive = true
        }

        sessionToken = mediaSession.sessionToken
        notificationManager = AldenixMediaNotificationManager(this, mediaSession.sessionToken, notificationListener)
        mediaSessionConnector = MediaSessionConnector(mediaSession)
        // Stop also drops the message watch, its subscription and currentItem before the default
        // stop runs; if the service is gone, only the default stop runs.
        mediaSessionConnector.setControlDispatcher(object: DefaultControlDispatcher() {
            private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
            override fun dispatchStop(
                    player: Player,
                    reset: Boolean
            ): Boolean =wSelf.get()?.run {
                prepareDisposable?.dispose()
                prepareDisposable = null
                messageMonitor?.release()
                messageMonitor = null
                currentItem = null
                super.dispatchStop(player, reset)
            } ?: run {
                super.dispatchStop(player, reset)
            }

        })
        // Returns empty metadata when nothing is loaded. The duration comes from the player unless
        // its window is dynamic or its duration is unknown; then the item's stored value is used,
        // or -1 if there is none. Example: stored 120000 and player TIME_UNSET gives 120000, while
        // player 118500 on a fixed window gives 118500.
        mediaSessionConnector.setMediaMetadataProvider(object: MediaSessionConnector.MediaMetadataProvider {
            private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
            private val METADATA_EMPTY = MediaMetadataCompat.Builder().build()
            override fun getMetadata(player: Player): MediaMetadataCompat {
                val item = wSelf.get()?.currentItem?: return METADATA_EMPTY
                val builder = MediaMetadataCompat.Builder(item)
                if (player.isPlayingAd) {
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1L)
                }
                val currentDuration = if (item.containsKey(MediaMetadataCompat.METADATA_KEY_DURATION)) item.getLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION) else -1L

                return builder
                    .putLong(
                        MediaMetadataCompat.METADATA_KEY_DURATION,
                        if (player.isCurrentWindowDynamic || player.duration == C.TIME_UNSET) currentDuration else player.duration
                    ).build()
            }
        })
        // Only prepare and play from media id are advertised. Search and URI preparation do
        // nothing, onPrepare only logs, and onCommand returns false, so no custom command is
        // handled.
        mediaSessionConnector.setPlaybackPreparer(object:
            MediaSessionConnector.PlaybackPreparer {
            private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
            override fun onPrepare(playWhenReady: Boolean) {
                Log.d(TAG, "onPrepare called")
            }
            override fun onPrepareFromMediaId(
                mediaId: String,
                playWhenReady: Boolean,
                extras: Bundle?
            ) {
                Log.d(TAG, "onPrepareFromMediaId called with $mediaId")
                wSelf.get()?.run {

                    onPrepareFromMediaId(mediaId, playWhenReady, extras)
                }
            }

            override fun getSupportedPrepareActions(): Long =
                PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) = Unit
            override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit
            override fun onCommand(
                player: Player,
                controlDispatcher: ControlDispatcher,
                command: String,
                extras: Bundle?,
                cb: ResultReceiver?
            ) = false
        })

        // Every window gets the description of currentItem, or an empty description when nothing
        // is loaded.
        mediaSessionConnector.setQueueNavigator(object: TimelineQueueNavigator(mediaSession) {
            private val wSelf = WeakReference<AldenixMediaService>(this@AldenixMediaService)
            override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
                return wSelf.get()?.currentItem?.description?: MediaDescriptionCompat.Builder().build()
            }
        })
        mediaSessionConnector.setPlayer(exoPlayer)
        // The notification is requested at startup; the player callbacks above show or hide it on
        // later state changes.
        notificationManager?.showNotificationForPlayer(exoPlayer)
    }
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Removing the app's task stops playback and resets the player.
        exoPlayer.stop(true)
    }
    override fun onDestroy() {
        super.onDestroy()
        // The subscription is disposed before the session and player are released, so no message
        // event reaches a released player.
        prepareDisposable?.dispose()
        prepareDisposable = null
        mediaSession.isActive = false
        mediaSession.release()
        exoPlayer.release()
        messageMonitor?.close()
        messageMonitor = null
    }

    /**
     * Every client, whatever its package, gets the empty root id, and onLoadChildren answers any
     * parent with null.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        return BrowserRoot(MY_EMPTY_MEDIA_ROOT_ID, null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        result.sendResult(null)
    }
}
