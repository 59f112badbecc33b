/*
 * Builds an ExoPlayer PlayerNotificationManager for a media session and exposes calls to attach,
 * detach or refresh the notification and to switch its small icon. The inner adapter reads the
 * title, subtitle, content intent and artwork URI from a MediaControllerCompat bound to the
 * session token, so the notification follows the session's current metadata. Artwork is loaded
 * with Fresco on a background scheduler and handed back on the main thread through the library's
 * bitmap callback. The last bitmap and its URI are cached in the adapter. The notification is
 * shown by attaching a player and hidden by passing null.
 */
package com.aldenix.core.service.media

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

import com.facebook.imagepipeline.common.ResizeOptions
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.aldenix.core.R
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.SHNotificationManager
import com.aldenix.core.managers.executor.BackgroundExecutor

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Channel id passed when the notification channel is created; the notification is posted on this
 * channel.
 */
const val NOW_PLAYING_CHANNEL_ID: String = "com.aldenix.core.NOW_PLAYING"

class AldenixMediaNotificationManager(
    context: Context,
    sessionToken: MediaSessionCompat.Token,
    notificationListener: PlayerNotificationManager.NotificationListener
) {
    inner class DescriptionAdapter(private val controller: MediaControllerCompat) :
        PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * Pending artwork load. It is disposed before a new load starts, so a late result for an
         * earlier URI can't overwrite the cache.
         */
        var disposable: Disposable? = null
        var currentBitmap: Bitmap? = null
        var currentIconUri: Uri? = null

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return controller.sessionActivity
        }

        override fun getCurrentContentText(player: Player): String? {
            // A null subtitle leaves the line absent.
            return controller.metadata.description.subtitle?.toString()
        }

        override fun getCurrentContentTitle(player: Player): String {
            // Falls back to an empty string because this adapter method must return a non-null
            // title.
            return controller.metadata.description.title?.toString() ?: ""
        }

        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            val iconUri = controller.metadata.description.iconUri
            // Reloads only when the URI changed or nothing is cached. For example, repeated calls
            // for one track with a loaded bitmap skip this block and return the cache, while a new
            // track's URI starts a fresh load.
            if (currentIconUri != iconUri || currentBitmap == null) {
                // Cache the bitmap for the current song so that successive calls to
                // `getCurrentLargeIcon` don't cause the bitmap to be recreated.
                disposable?.dispose()
                disposable = null
                if (iconUri == null) {
                    currentIconUri = null
                    currentBitmap = null
                } else {
                    currentIconUri = iconUri
                    disposable = FrescoHelper.loadBitmap(
                        iconUri,
                        ResizeOptions.forSquareSize(512)
                    )
                        .subscribeOn(BackgroundExecutor.scheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                // Stored before the callback so the next call for the same URI
                                // returns this bitmap directly.
                                currentBitmap = it
                                callback.onBitmap(it)
                            },
                            { it.printStackTrace() }
                        )
                }
                // The bitmap arrives later through the callback
                return null
            }
            return currentBitmap
        }
    }

    private val notificationManager: PlayerNotificationManager

    init {

        // Bound to the same token as the notification, so the adapter reads that session's
        // metadata.
        val controller = MediaControllerCompat(context, sessionToken)
        // Besides the manager, this also registers the channel, using the two string resources as
        // its name and description.
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(
            context,
            NOW_PLAYING_CHANNEL_ID,
            R.string.media_notification_name,
            R.string.media_notification_description,
            SHNotificationManager.getNextId(),
            DescriptionAdapter(controller),
            notificationListener
        ).apply {
            setMediaSessionToken(sessionToken)
            setSmallIcon(R.drawable.ic_podcasts_outline_white)
            // Previous and next buttons are left out of the notification.
            setUsePreviousAction(false)
            setUseNextAction(false)
        }
    }

    fun hideNotification() {
        // Detaching the player makes the library remove the notification;
        // showNotificationForPlayer brings it back.
        notificationManager.setPlayer(null)
    }

    fun updateNotification() {
        // Forces a rebuild that queries the adapter again, for example after the session's
        // metadata changed.
        notificationManager.invalidate()
    }

    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    /**
     * Podcast mode uses the icon set at construction; otherwise the play icon from the player
     * library's resources.
     */
    fun setPodcast(isPodcast: Boolean) {
        if (isPodcast) {
            notificationManager.setSmallIcon(R.drawable.ic_podcasts_outline_white)
        } else {
            notificationManager.setSmallIcon(R.drawable.exo_icon_play)
        }
    }
}
