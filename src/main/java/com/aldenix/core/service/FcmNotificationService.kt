/*
 * Turns incoming Firebase Cloud Messaging pushes into chat notifications and keeps the device
 * token registered. onCreate builds two Android notification channels on API 26+, a loud default
 * one and a quiet silent one, and keeps them in companion fields. handleChatMessage first drops
 * pushes it should not show. It then fetches the sender and the channel in parallel, loads an
 * avatar bitmap and an optional content image, and checks whether the message was already read.
 * Only then does it pass a MessageData and NotificationInfo to SHNotificationManager on the main
 * thread. Each pipeline's subscription is added to compositeDisposable, while token refreshes are
 * resent with retries through tokenDisposable.
 */
package com.aldenix.core.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.facebook.imagepipeline.common.ResizeOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.aldenix.core.R
import com.aldenix.core.activity.HomePageActivity
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.Base64Util
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.DateUtils
import com.aldenix.core.helper.FileUtils
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.managers.SHChannelManager
import com.aldenix.core.managers.SHConfigManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.SHNotificationManager
import com.aldenix.core.managers.SHOperationManager
import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Forum
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class FcmNotificationService : FirebaseMessagingService() {
    companion object {
        const val DEFAULT_NOTIFICATION_CHANNEL_ID = "DefaultFcmNotificationChannel"
        /**
         * The companion fields are shared by every instance of the service, so each channel object
         * is built at most once while its field stays non-null.
         */
        private var defaultNotificationChannel: NotificationChannel? = null
        const val SILENT_NOTIFICATION_CHANNEL_ID = "SilentFcmNotificationChannel"
        private var silentNotificationChannel: NotificationChannel? = null

        /**
         * Wraps the Firebase token Task in a Single. A result arriving after disposal is dropped.
         * A failed task with no exception, or a successful task with a null token, is reported as
         * a plain Error.
         */
        fun getToken(): Single<String> {
            return Single.create { emitter ->
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->
                        if (emitter.isDisposed)
                            return@addOnCompleteListener
                        if (!task.isSuccessful) {
                            emitter.onError(task.exception ?: Error())
                            return@addOnCompleteListener
                        }
                        val token = task.result ?: run {
                            emitter.onError(Error())
                            return@addOnCompleteListener
                        }
                        emitter.onSuccess(token)
                    }
            }
        }

        /**
         * Null or blank input gives null. The text is Base64-decoded only when cipher is exactly
         * "v1"; with any other cipher, including null, the text is returned unchanged.
         */
        fun decode(str: String?, cipher: String?): String? {
            var decoded = str
            if (decoded.isNullOrBlank())
                return null
            if (cipher == "v1") {
                decoded = Base64Util.decBase64(decoded)
            }
            return decoded
        }

        /**
         * A non-null base is returned as is, even when empty. Only a null base falls back to a
         * string chosen by message type, and unknown types get the generic message_sent text.
         */
        fun defaultText(context: Context, base: String?, type: String): String {
            return if (base != null) {
                base
            } else when (type) {
                "photo" -> context.getString(R.string.photo_sent)
                "video" -> context.getString(R.string.video_sent)
                "audio" -> context.getString(R.string.audio_sent)
                "text" -> context.getString(R.string.text_sent)
                "linkPreview" -> context.getString(R.string.link_sent)
                "audioPhoto" -> context.getString(R.string.voice_photo_sent)
                "merge" -> context.getString(R.string.media_sent)
                else -> context.getString(R.string.message_sent)
            }
        }
    }

    /**
     * Collects every notification pipeline started by handleChatMessage.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Holds the token update in flight, so that a newer token cancels the retry loop of an older
     * one.
     */
    private var tokenDisposable: Disposable? = null

    private var isNightMode: Boolean = false
    private var dpi: Int = 1
    /**
     * Edge length in pixels of the square that the avatar bitmap is resized to.
     */
    private var notificationImageSize: Int = 0


    override fun onCreate() {
        super.onCreate()

        dpi = resources.configuration.densityDpi
        // Night mode counts only when the masked uiMode equals UI_MODE_NIGHT_YES; undefined or
        // "no" both give false.
        isNightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        notificationImageSize = resources.getDimensionPixelSize(R.dimen.notification_image_size)

        // Notification channels exist only from API 26. On older versions the priority and
        // defaults chosen in handleChatMessage govern sound instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(defaultNotificationChannel == null) {
                defaultNotificationChannel =
                    NotificationChannel(
                        DEFAULT_NOTIFICATION_CHANNEL_ID,
                        getString(R.string.fcm_default_notification_channel),
                        NotificationManager.IMPORTANCE_HIGH
                    )
                defaultNotificationChannel!!.setShowBadge(true)
                defaultNotificationChannel!!.enableVibration(true)
                defaultNotificationChannel!!.enableLights(true)
            }
            if(silentNotificationChannel == null) {
                silentNotificationChannel =
                    NotificationChannel(
                        SILENT_NOTIFICATION_CHANNEL_ID,
                        getString(R.string.fcm_silent_notification_channel),
                        NotificationManager.IMPORTANCE_LOW
                    )
                silentNotificationChannel!!.setShowBadge(true)
                silentNotificationChannel!!.enableVibration(true)
                silentNotificationChannel!!.enableLights(false)
            }

            // Both channels are registered on every service creation, including when they were
            // already built earlier in the process.
            SHNotificationManager.createNotificationChannel(defaultNotificationChannel!!)
            SHNotificationManager.createNotificationChannel(silentNotificationChannel!!)
        }
    }

    /**
     * Nothing is shown without a cached signed-in user, and only payloads whose payloadType is
     * "message" are handled; all others are ignored.
     */
    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        val user = SHUserManager.getInstance().getCachedUser() ?: return
        if(msg.data["payloadType"] == "message") {
            handleChatMessage(user, msg)
        }
    }

    private fun handleChatMessage(user: User, msg: RemoteMessage) {
        // RxJava Singles cannot emit null, so each nullable result is boxed in a wrapper and
        // unwrapped later.
        data class FileWrap(val file: File?)
        data class BmpWrap(val bitmap: Bitmap?)
        data class UserWrap(val user: User?)
        data class StreamWrap(val streamBase: StreamBase?)

        if(SHConfigManager.cachedState == SHConfigManager.UpdateState.LEGACY)
            return

        // Only the exact string "true" marks a one-to-one dialog.
        var isDialog = msg.data["isDialog"] == "true"
        // A missing type, channelId, channelType or messageId ends handling with no notification.
        val type = msg.data["type"] ?: return
        val channelId = msg.data["channelId"] ?: return
        val channelTypeStr = msg.data["channelType"] ?: return
        val channelType = ChannelType.fromCommonType(channelTypeStr)
        val messageId = msg.data["messageId"] ?: return
        val senderId = msg.data["fromId"]
        // Uses the sent time when ts is missing or is not a number.
        val ts = msg.data["ts"]?.toLongOrNull() ?: msg.sentTime
        // Duration arrives in seconds and is converted to milliseconds, so "2.5" becomes 2500. A
        // missing or unparsable value counts as 0, and any exception from formatting gives
        // "00:00".
        val durationString = try {
                val duration = msg.data["duration"]?.toFloatOrNull() ?: 0F
                DateUtils.getTimeString((duration * 1000).toLong())
            } catch (e: Exception) { "00:00" }

        senderId ?: return
        // Messages sent by the current user never notify that user.
        if(senderId == user.uid)
            return
        // Drop the "system_" and "#" prefixes from the sender id
        val fromId = senderId.let { if(it.startsWith("system_")) it.drop(7) else it}.let { if(it.startsWith("#")) it.drop(1) else it}

        // No notification while the chat is already open on screen
        val instance = AldenixBuddyApplication.getInstance()
        // Suppresses the notification only when the app is in the foreground and the top stream of
        // a live HomePageActivity is this very channel.
        if(instance.isForeground) {
            val activity = HomePageActivity.getInstance()
            val stream = activity?.topStreamBase
            if(activity != null && !activity.isFinishing && stream != null)
                if(stream.id == channelId)
                    return
        }

        val cipher = msg.data["cipher"]
        // Sound counts as enabled when the user has no local info.
        val hasSound = user.localInfo?.isSoundEnabled ?: true
        val notifyChanId = if(hasSound) DEFAULT_NOTIFICATION_CHANNEL_ID else SILENT_NOTIFICATION_CHANNEL_ID
        val priority = if(hasSound) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_LOW
        @Suppress("DEPRECATION")
        val defaults = if(hasSound) Notification.DEFAULT_ALL else Notification.DEFAULT_VIBRATE

        // The result is cached because both the avatar chain and the final zip subscribe to it;
        // without cache() the user would be fetched twice. A timeout after 10 seconds, or any
        // error, yields a null user instead of failing.
        val userFetch = SHUserManager.getUser(fromId).toSingle()
            .map { UserWrap(it) }
            .timeout(10L, TimeUnit.SECONDS).onErrorReturnItem(
                UserWrap(null)
            ).cache()

        // Same caching and fallback as the user fetch, applied to the channel.
        val fetchChannel = SHChannelManager.getChannel(channelId, channelType).toSingle()
            .map { StreamWrap(it) }
            .timeout(10L, TimeUnit.SECONDS).onErrorReturnItem(
                StreamWrap(null)
            ).cache()

        // The avatar normally comes from the sender's data for the channel's user type. It
        // switches to the sender's FEED data when a Forum's feedId matches the sender's feedId, or
        // when a feed-flavoured channel's non-blank flavour equals it. A blank result falls back
        // to the payload's displayThumb.
        val displayThumb = Single.zip(fetchChannel, userFetch){a, b -> Pair(a, b)}.flatMap {p ->
            val channel = p.first.streamBase

            val userChannelType = ChannelUtils.channelUserType(channel) ?: channelType
            val chatUser = p.second.user

            var displayThumb = chatUser?.let { UserUtils.getUserChannelData(it, userChannelType) }?.image

            if (channel is Forum)
                if(!channel.feedId.isNullOrEmpty() && channel.feedId == chatUser?.feedId)
                    displayThumb = chatUser?.let { UserUtils.getUserChannelData(it, ChannelType.FEED) }?.image

            if(channel != null && ChannelUtils.flavourIsFeed(channel)) if(channel.flavour == chatUser?.feedId) {
                if(!channel.flavour.isNullOrBlank())
                    displayThumb = chatUser?.let { UserUtils.getUserChannelData(it, ChannelType.FEED) }?.image
            }

            if (displayThumb.isNullOrBlank())
                displayThumb = msg.data["displayThumb"]
            if (displayThumb != null)
                // Loads the avatar as a rounded square of notificationImageSize pixels; a timeout
                // or error yields a null bitmap, so the notification still goes out.
                FrescoHelper.loadBitmap(StringUtils.optimizeUrl(displayThumb), ResizeOptions.forSquareSize(notificationImageSize))
                    .map { BmpWrap(BitmapHelper.getRoundBitmap(it)) }
                    .timeout(10L, TimeUnit.SECONDS)
                    .onErrorReturnItem(BmpWrap(null))
            else Single.just(
                BmpWrap(null)
            )
        }

        // The content image URL may be encoded under the same cipher as the text. The loaded
        // bitmap is written to a temp file as JPEG at quality 80, and any failure yields a null
        // file.
        val contentImageUrl = decode(msg.data["contentImage"], cipher)
        val contentImage = if(contentImageUrl == null) Single.just(
            FileWrap(null)
        ) else {
                FrescoHelper.loadBitmap(StringUtils.optimizeUrl(contentImageUrl))
                    .map { b -> FileWrap(
                        FileUtils.createTempImageFile(this).also { BitmapHelper.saveBitmap(it, b, Bitmap.CompressFormat.JPEG, 80) }
                    ) }
                    .timeout(10L, TimeUnit.SECONDS)
                    .onErrorReturnItem(FileWrap(null))
            }

        var channelName = msg.data["channelName"] ?: "Group"
        val displayName = msg.data["displayName"] ?: "Somebody"
        val linkTitle = decode(msg.data["linkTitle"], cipher)
        val linkSubTitle = decode(msg.data["linkSubtitle"], cipher)
        val linkUrl = decode(msg.data["linkUrl"], cipher)
        // Keeps only the decoded link parts that are present, in the order title, subtitle, URL.
        val linkHrefs = listOfNotNull(linkTitle, linkSubTitle, linkUrl)

        var pushContent = decode(msg.data["text"], cipher)
        var titleContent = pushContent
        var summary = pushContent

        // A link preview without text shows its URL as both body and title.
        if(pushContent == null && type == "linkPreview") {
            titleContent = linkUrl
            pushContent = linkUrl
        }

        pushContent = defaultText(this, pushContent, type)
        titleContent = defaultText(this, titleContent, type)

        // For a link preview with at least one link part, the summary keeps the raw decoded text
        // and may stay null; every other case gets the per-type default.
        if(type != "linkPreview" || linkHrefs.isEmpty())
            summary = defaultText(this, summary, type)

        // Nothing is shown for a message that has already been read. Otherwise the message preload
        // and the notification build run together, and an error in either ends the chain and is
        // logged.
        val o = SHOperationManager.checkIfMessageWasRead(channelId, channelType, messageId)
            .flatMapCompletable { read ->
                if (read) {
                    Log.d("FcmTag", "Ignore notification because message was already read")
                    Completable.complete()
                } else {
                    Completable.mergeArray(
                        SHMessageManager.preloadMessage(
                            channelType,
                            channelId,
                            messageId
                        ),
                        Single.zip(
                            displayThumb,
                            contentImage,
                            fetchChannel,
                            userFetch
                        ) { a, b, c, d ->
                            listOf(a.bitmap, b.file, c.streamBase, d.user)
                        }.observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
                            // The zip packs the four results into a List of Any?, so each is cast
                            // back by its position.
                            val displayThumbBitmap = it[0] as? Bitmap
                            val contentImageFile = it[1] as? File
                            val channel = it[2] as? StreamBase
                            val chatUser = it[3] as? User

                            // The sender name is resolved with the same rules as the avatar,
                            // falling back to the payload's displayName.
                            val userChannelType = ChannelUtils.channelUserType(channel) ?: channelType
                            var name =
                                chatUser?.let { u -> UserUtils.getUserChannelData(u, userChannelType) }?.name

                            if (channel is Forum)
                                if(!channel.feedId.isNullOrEmpty() && channel.feedId == chatUser?.feedId)
                                    name = chatUser?.let { u -> UserUtils.getUserChannelData(u, ChannelType.FEED) }?.name

                            if(channel != null && ChannelUtils.flavourIsFeed(channel)) if(channel.flavour == chatUser?.feedId) {
                                if(!channel.flavour.isNullOrBlank())
                                    name = chatUser?.let { u -> UserUtils.getUserChannelData(u, ChannelType.FEED) }?.name
                            }

                            if (name.isNullOrBlank())
                                name = displayName

                            // A dialog is titled with the sender's payload name. In groups and
                            // forums the body gets a name prefix, for example "Ann: " followed by
                            // the photo_sent text.
                            if (isDialog)
                                channelName = displayName
                            else if (channelType == ChannelType.GROUP || channelType == ChannelType.FORUM)
                                pushContent = "$name: " + (pushContent ?: "")

                            SHNotificationManager.registerMessageNotification(
                                SHNotificationManager.MessageData(
                                    Date(ts),
                                    channel,
                                    channelType,
                                    isDialog,
                                    type,
                                    fromId,
                                    name ?: "",
                                    channelName,
                                    channelId,
                                    durationString,
                                    displayThumbBitmap,
                                    contentImageFile,
                                    pushContent ?: "",
                                    titleContent,
                                    summary,
                                    linkHrefs
                                ),
                                SHNotificationManager.NotificationInfo(
                                    notifyChanId,
                                    priority,
                                    defaults
                                )
                            )
                        }.ignoreElement()
                    )
                }
            }.subscribe({}, { e -> Log.e("FcmTag", "Message notification failed", e) })
        // Adding the subscription here keeps it reachable after this method returns.
        compositeDisposable.add(o)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        updateToken(token)
    }

    /**
     * Cancels any earlier update before starting a new one. Without a cached user the token is not
     * sent.
     */
    private fun updateToken(token: String) {
        tokenDisposable?.dispose()
        tokenDisposable = null
        val user = SHUserManager.getInstance().getCachedUser() ?: return

        // Each error waits 5 seconds and resubscribes, with no limit, so errors never reach
        // subscribe.
        tokenDisposable = SHUserManager.getInstance().updateToken(user, token)
            .retryWhen { t ->
                t.switchMap { Flowable.timer(5, TimeUnit.SECONDS) }
            }
            .subscribe()
    }
}
