/*
 * Generates test media messages from fixed sample videos, photos and audio files in the app's
 * Firebase Storage bucket and sends them into a chat. updateArgs turns the script arguments into
 * per-kind counts and a merge flag, and prepare reads them to pick random samples and send each
 * one through sendMedia. With merge on, up to ten chosen videos and photos become children of one
 * "merge" parent message, which is stored locally first and sent only after every child completes.
 * Without updateArgs, the defaults send every sample with no merge.
 */
package com.aldenix.core.managers.auto.scripts

import com.google.firebase.FirebaseApp
import com.aldenix.core.config.Limits
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.managers.SHClockManager
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable
import io.reactivex.Single

class ASMedias : AutoScriptMessages() {

    companion object {
        private const val MAX_COUNT = 100
        /**
         * Built once when the companion loads and calls FirebaseApp.getInstance(), so the default
         * Firebase app must be initialized before this class is first used.
         */
        private val prefix =
            "https://storage.googleapis.com/${FirebaseApp.getInstance().options.projectId}.appspot.com/test"
        /**
         * Each entry pairs a clip with its thumbnail and a duration that sendMedia copies into
         * msg.duration.
         */
        private val videos =
            listOf(
                    Data.video("$prefix/videos/sample0.mp4", "$prefix/videos/sample0-thumb.jpg", 21),
                    Data.video("$prefix/videos/sample1.mp4", "$prefix/videos/sample1-thumb.jpg", 5),
                    Data.video("$prefix/videos/sample2.mp4", "$prefix/videos/sample2-thumb.jpg", 13),
                    Data.video("$prefix/videos/sample3.mp4", "$prefix/videos/sample3-thumb.jpg", 29),
                    Data.video("$prefix/videos/sample4.mp4", "$prefix/videos/sample4-thumb.jpg", 62),
                    Data.video("$prefix/videos/sample5.mp4", "$prefix/videos/sample5-thumb.jpg", 117),
                    Data.video("$prefix/videos/sample6.mp4", "$prefix/videos/sample6-thumb.jpg", 170),
                    Data.video("$prefix/videos/sample7.mp4", "$prefix/videos/sample7-thumb.jpg", 30),
                    Data.video("$prefix/videos/sample-movie1.mp4", "$prefix/videos/sample-movie1-thumb.jpg", 596),
                    Data.video("$prefix/videos/sample-movie2.mp4", "$prefix/videos/sample-movie2-thumb.jpg", 653)
            )
        private val audios =
            listOf(
                    Data.audio("$prefix/audios/sample0.mp3", 27),
                    Data.audio("$prefix/audios/sample1.mp3", 27),
                    Data.audio("$prefix/audios/sample2.mp3", 52),
                    Data.audio("$prefix/audios/sample3.mp3", 132)
            )
        /**
         * The range 0..20 is inclusive, giving 21 photos, and each photo reuses its own URL as its
         * thumbnail.
         */
        private val photos =
            (0..20).map { Data.photo("$prefix/photos/sample$it.jpg") }
    }

    var merge = false

    var videoCount = videos.size

    var audioCount = audios.size

    var photoCount = photos.size

    @Suppress("IMPLICIT_CAST_TO_ANY") // wrong compiler warning than always return non-null Int
    override fun updateArgs() {
        super.updateArgs()
        // A key that is present but not an Int counts as 1. Example: {"photo": 3} gives 3 photos,
        // 0 videos and 0 audio. No keys at all gives 10 videos, 21 photos and 4 audio.
        val hasVideo = args.containsKey("video")
        val readAll = !hasVideo && !args.containsKey("photo") && !args.containsKey("audio")
        videoCount = args["video"] as? Int ?: if (args.containsKey("video")) 1 else if (readAll) videos.size else 0
        photoCount = args["photo"] as? Int ?: if (args.containsKey("photo")) 1 else if (readAll) photos.size else 0
        audioCount = args["audio"] as? Int ?: if (args.containsKey("audio")) 1 else if (readAll) audios.size else 0
        // Clamping turns negatives into 0 and caps each count at MAX_COUNT, so 500 becomes 100.
        videoCount = videoCount.coerceIn(0, MAX_COUNT)
        photoCount = photoCount.coerceIn(0, MAX_COUNT)
        audioCount = audioCount.coerceIn(0, MAX_COUNT)
        // Only a real Boolean true enables merging, so a string "true" leaves it off.
        merge = args["merge"] as? Boolean == true
    }

    override fun prepare(chat: StreamBase, comment: String?): Completable {
        val type = ChannelUtils.channelType(chat) ?: return Completable.error(Error())
        // When nothing is requested, the call completes without touching the chat.
        if (videoCount + audioCount + photoCount <= 0) return Completable.complete()
        // Each caption value is clamped to the caption limit for this channel type.
        val tCaptions = captions.map { it.toInt().coerceIn(0, Limits.getCaptionLimitForType(type)) }
        // The flag is copied so that a later updateArgs cannot change the choice made inside the
        // deferred callable.
        val tMerge = merge
        // The pair holds the media to group under a parent first and the items to send on their
        // own second.
        return Single.fromCallable {
            if (tMerge) {
                val mList = takeRandom(videos, videoCount) + takeRandom(photos, photoCount)
                // At most 10 grouped items are kept. For example, 10 videos plus 21 photos gives
                // 31 picks, of which 10 are kept, and audio always stays standalone.
                takeRandom(mList, mList.size.coerceAtMost(10)) to takeRandom(audios, audioCount)
            } else {
                val mList = takeRandom(videos, videoCount) + takeRandom(photos, photoCount) + takeRandom(audios, audioCount)
                // An empty first list means no parent message is created below.
                emptyList<Data>() to takeRandom(mList, mList.size)
            }
        }.flatMapCompletable { (medias, audios) ->
            val message = if (medias.isNotEmpty()) {
                prepareMessage(chat, comment).apply {
                    this.type = "merge"
                    platform = "android"
                    content = ""
                    timestamp = DateTimeHelper.getTimeInUTC(SHClockManager.getInstance().getCurrentDateWithOffset())
                    caption = AutoScriptMessages.genText(tCaptions)
                    mergeCount = medias.size
                    setIsUploading(-1)
                }
            } else null
            // The parent is stored locally before any child, so children can carry its id as
            // mergeId.
            val insert = message?.let{ SHMessageManager.insertLocalMessageRx(it) } ?: Completable.complete()
            val completables = (audios + medias).map { data ->
                Single.fromCallable {
                    prepareMessage(chat, comment).apply {
                        // Grouped children get no caption of their own; the parent holds the
                        // caption, except for audio.
                        if (message == null || data.type == "audio") caption = AutoScriptMessages.genText(tCaptions) }
                }.flatMapCompletable {
                    sendMedia(it, data, message?.id).doOnComplete { putMessage(it) }
                }
            }
            // concat sends the children one after another, and defer holds back the parent until
            // they all finish, so it can copy a finished child's dimensions.
            insert.andThen(Completable.concat(completables)).andThen(Completable.defer {
                if (message != null) {
                    messages.find { it.mergeId != null }?.also {
                        message.mediaAttachmentHeight = it.mediaAttachmentHeight
                        message.mediaAttachmentWidth = it.mediaAttachmentWidth
                    }
                    SHMessageManager.sendMessage(message) ?: Completable.complete()
                } else Completable.complete()
            }).doOnError { if (message != null) SHMessageManager.removeLocalMessage(message) }
        }
    }

    fun sendMedia(msg: Message, data: Data, merge: String? = null): Completable {
        msg.timestamp = DateTimeHelper.getTimeInUTC(SHClockManager.getInstance().getCurrentDateWithOffset())
        msg.duration = data.duration * 1F
        msg.type = data.type
        // Only video and photo messages receive the merge id, so audio never joins a group.
        when (msg.numType) {
            PacketBase.TYPE_VIDEO ->  msg.mergeId = merge
            PacketBase.TYPE_PHOTO -> msg.mergeId = merge
        }
        msg.setIsUploading(-1)
        msg.content = data.content
        msg.thumbNailUrl = data.thumbnail
        msg.platform = "android"
        // The message is stored locally, then the thumbnail is loaded to fill thumb64 and the
        // width and height, and then it is sent; any error removes the local copy.
        val ins = SHMessageManager.insertLocalMessageRx(msg).andThen(data.thumbnail?.let {
            FrescoHelper.loadBitmap(it, FrescoHelper.LoadOptions.info().generateThumb(true).thumbSize(MediaUtils.THUMB64_SIZE)).doOnSuccess {
                msg.thumb64 = it.thumb64
                msg.mediaAttachmentWidth = it.info.width
                msg.mediaAttachmentHeight = it.info.height
            }.ignoreElement()
        } ?: Completable.complete()).andThen(SHMessageManager.sendMessage(msg)).doOnError {SHMessageManager.removeLocalMessage(msg)}
        return ins
    }

    data class Data(val type: String, val content: String, val duration: Long = 0L, val thumbnail: String? = null) {
        companion object {
            fun video(content: String, thumbnail: String, duration: Long) = Data("video", content = content, thumbnail = thumbnail, duration = duration)

            /**
             * When no thumbnail is given, the photo URL itself is used as the thumbnail.
             */
            fun photo(content: String, thumbnail: String? = null) = Data("photo", content = content, thumbnail = thumbnail ?: content)

            /**
             * Audio has no thumbnail, so sendMedia skips the bitmap load for it.
             */
            fun audio(content: String, duration: Long) = Data("audio", content = content, duration = duration)
        }
    }

}
