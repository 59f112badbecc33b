/*
 * Prepares chat messages for storage and display: it fills link previews from URLs found in a
 * message, encodes and decodes group messages, and turns messages into media data or one-line
 * previews. processLinks runs internalProcess for each distinct link. internalProcess fills the
 * message from a link extractor, then calls processLinkThumbnail to upload a thumbnail. encode and
 * decode are paired: encodeV1 Base64-encodes text fields and marks the message with cipher "v1",
 * which decode checks to run decodeV1. Every link step changes the Message it is given in place.
 */
package com.aldenix.core.managers.utils

import android.graphics.Bitmap
import android.net.Uri
import com.google.firebase.database.DataSnapshot
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.aldenix.core.Manager.FireBaseManager
import com.aldenix.core.R
import com.aldenix.core.app.AldenixBuddyApplication
import com.aldenix.core.helper.Base64Util
import com.aldenix.core.helper.BitmapHelper
import com.aldenix.core.helper.FrescoHelper
import com.aldenix.core.helper.StringUtils
import com.aldenix.core.helper.extractor.LinkExtractorFactory
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import com.aldenix.core.monitor.CollectionMonitor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale
import java.util.concurrent.TimeUnit

object MessageUtils {
    private val clearUrlRegex = "http(s)?(://)?".toRegex()

    @JvmStatic
    fun getGalleryMessagesRecord(messages: Iterable<CollectionMonitor.Record<String, Message>>, currentId: String): ArrayList<Message> {
        // Records whose value is null are dropped before filtering.
        return getGalleryMessages(messages.mapNotNull { it.value }, currentId)
    }

    @JvmStatic
    fun getGalleryMessages(messages: Iterable<Message>, currentId: String): ArrayList<Message> {
        return messages
            .filter {
                // The current message is always kept, whatever its type, so the gallery can open
                // on it. Otherwise only photo, video and audio-photo messages pass, and the result
                // is sorted oldest first into a new ArrayList.
                it.id == currentId || it.numType == PacketBase.TYPE_PHOTO || it.numType == PacketBase.TYPE_VIDEO || it.numType == PacketBase.TYPE_AUDIO_PHOTO
            }
            .sortedBy { it.timestampDate.time }.toCollection(arrayListOf())
    }

    /**
     * Links are deduplicated and processed one after another. The blank-url check inside the
     * mapper means that once one link has filled msg.url, later links are skipped. An error on any
     * single link is swallowed, so the returned Completable only completes.
     */
    fun processLinks(msg: Message, links: List<String>): Completable {
        return Observable.fromIterable(links.distinct())
            .concatMapCompletable {
                if (msg.url.isNullOrBlank()) {
                    internalProcess(msg, it).onErrorResumeNext { Completable.complete() }
                } else {
                    Completable.complete()
                }
            }
            .doOnComplete {
                // If no link produced a preview, the first raw link becomes the url. The caption
                // is emptied when the content is nothing but that link.
                if (msg.url.isNullOrBlank()) {
                    msg.url = links.firstOrNull()
                    // save caption part if large than extracted URL
                    links.firstOrNull()?.let { msg.caption = replaceUrl(msg.content, it) }
                }
                // This is reached with a null url only when links is empty, and then the message
                // falls back to plain text.
                if (msg.url.isNullOrBlank()) {
                    msg.type = "text"
                }
            }
    }

    internal fun replaceUrl(content: String, url: String): String {
        val clearContent = content.trim().replace(clearUrlRegex, "")
        val clearUrl = url.trim().replace(clearUrlRegex, "")
        return if (clearContent == clearUrl) "" else content
    }

    /**
     * Loads the image as a JPEG at quality 20 with a thumbnail, and emits its bitmap info with the
     * thumb64 string on the background scheduler.
     */
    private fun getImageDims(imageLink: String): Single<Pair<BitmapHelper.BitmapInfo, String?>> {
        return FrescoHelper.loadBitmap(imageLink, FrescoHelper.LoadOptions
            .compress(Bitmap.CompressFormat.JPEG, 20)
            .generateThumb(true)
            .thumbSize(MediaUtils.THUMB64_SIZE)).map { Pair(it.info, it.thumb64) }.subscribeOn(BackgroundExecutor.getScheduler())
    }

    /**
     * Fails at once when the message has no streamId, the image URL is blank, or no storage
     * reference exists. internalProcess turns any failure here into a silent completion.
     */
    internal fun processLinkThumbnail(msg: Message, imageUrl: String?): Completable {
        if (msg.streamId.isNullOrBlank() || imageUrl.isNullOrBlank()) {
            return Completable.error(Error())
        }
        val reference = FireBaseManager.returnFireBaseStorageThumbnail(msg.streamId) ?: return Completable.error(Error())
        return FrescoHelper
            .loadBitmap(imageUrl, FrescoHelper.LoadOptions
                .compress(Bitmap.CompressFormat.JPEG, 20)
                .resizeOption(BitmapHelper.Resize(BitmapHelper.Resize.Type.MAX, 512))
                .generateThumb(true)
                .thumbSize(MediaUtils.THUMB64_SIZE))
            .flatMap { r ->
                msg.thumb64 = r.thumb64
                // Size and thumbnail are stored before the upload, so they stay set even if the
                // upload later fails.
                msg.mediaAttachmentWidth = r.info.width
                msg.mediaAttachmentHeight = r.info.height
                // Only a successful upload sets msg.imageUrl to the uploaded location, which is
                // also prefetched.
                RxFbUpload.upload(reference, r.compressed, "jpg").observeOn(BackgroundExecutor.getScheduler()).doOnSuccess { FrescoHelper.prefetchImage(it) }.doOnSuccess { msg.imageUrl = it }
            }
            .subscribeOn(BackgroundExecutor.getScheduler())
            .ignoreElement()
    }

    internal fun internalProcess(msg: Message, url: String): Completable {
        val lowerCaseUrl = url.lowercase(Locale.getDefault())
        val modUrl = if (lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) {
            url
        } else {
            "http://$url"
        }
        val extractor = LinkExtractorFactory.getExtractorForLink(modUrl)
        // A specialised extractor falls back to the default extractor on error. An error from the
        // default extractor propagates, and processLinks swallows it.
        return (if (extractor.isDefault()) {
            extractor.extract()
        } else {
            extractor.extract().onErrorResumeNext { _: Throwable ->
                LinkExtractorFactory.getDefaultExtractor(modUrl).extract()
            }
        })
            .doOnSuccess { info ->
                msg.type = "linkPreview"
                msg.url = info.url
                msg.titleUrl = StringUtils.ellipsize(info.title, 80)
                msg.descriptionUrl = StringUtils.ellipsize(info.description, 120)
                // The caption is compared against the link as it was found, not against the
                // http-prefixed modUrl.
                msg.caption = replaceUrl(msg.content, url)
                if (info.isVideo) {
                    if (info.videoIsPermalink) {
                        msg.thumbNailUrl = info.videoUrl
                    } else {
                        // A non-permalink video has no thumbnail URL set here; the extractor data
                        // is kept in the "video_extract" flag, which toMediaData later checks.
                        msg.setFlag("video_extract", info.videoExtract)
                    }
                    msg.setFlag("video")
                    info.videoType?.apply { msg.setFlag("video_type_$this") }
                }
                // A missing video duration is stored as 0.
                msg.duration = (info.videoDuration ?: 0).toFloat()
            }
            .observeOn(BackgroundExecutor.getScheduler())
            .flatMapCompletable { res ->
                processLinkThumbnail(msg, res.imageUrl).timeout(15, TimeUnit.SECONDS).onErrorResumeNext {
                    // The thumbnail step gets 15 seconds. On timeout or error the preview is kept,
                    // with res.imageUrl cleared.
                    Completable.complete()
                        .doOnComplete { res.imageUrl = null }
                }
            }
    }


    fun encode(msg: Message): Message {
        // User tags are wrapped on the passed message before the group check, so messages of every
        // type leave with wrapped tags.
        msg.userTags = wrapUserTags(msg.userTags)

        return if (msg.groupType == "group") {
            // Only "group" messages are encoded, and encodeV1 is applied to msg.copy().
            encodeV1(msg.copy()) // create short-lived copy
        } else {
            msg
        }
    }

    fun encodeHashTags(msg: Message, tags: Map<String, String>?): Map<String, String>? {
        // For group messages the whole tag map is replaced by one "json" entry holding Base64 of
        // its Gson JSON. Other messages, and null tags, are returned unchanged.
        return if (msg.groupType == "group" && tags != null) {
            val dataStructure = hashMapOf(
                    ("json" to Base64Util.encBase64(Gson().toJson(tags))!!)
            )
            dataStructure
        } else tags
    }

    fun encode(msg: Message, text: String): String {
        return if (msg.groupType == "group") {
            encodeStringV1(msg, text)
        } else {
            text
        }
    }


    fun decode(msg: Message?): Message? {
        if (msg == null) {
            return null
        }
        // Only messages marked cipher "v1" by encodeV1 are decoded. decodeV1 works in place, so
        // newMsg is msg in both branches.
        val newMsg = if (msg.cipher == "v1") {
            decodeV1(msg)
        } else msg
        newMsg.userTags = unwrapUserTags(msg.userTags)

        return newMsg
    }

    /**
     * Any exception while mapping the snapshot gives null. A decoded message gets tweet_id and
     * mergeId defaulted to "" when absent.
     */
    fun decode(msg: DataSnapshot): Message? = try {
        decode(msg.getValue(Message::class.java))
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }?.apply {
        if (tweet_id == null) tweet_id = ""
        if (mergeId == null) mergeId = ""
    }

    /**
     * Each uid key is Base64-encoded with '/' swapped for '\', since Firebase Realtime Database
     * keys may not contain '/'. Entries whose value is null or whose key fails to encode are
     * skipped, and a null map gives null.
     */
    fun wrapUserTags(userTags: Map<String, String>?): HashMap<String, String>? {
        if (userTags == null) {
            return null
        }

        val hashMap = HashMap<String, String>()
        for (uid in userTags.keys) {
            val value = userTags[uid] ?: continue
            val key = Base64Util.encBase64(uid)?.replace('/', '\\') ?: continue
            hashMap[key] = value
        }

        return hashMap
    }

    /**
     * Reverses wrapUserTags by restoring '/' before decoding. Keys that fail to decode are
     * dropped.
     */
    fun unwrapUserTags(userTags: Map<String, String>?): HashMap<String, String>? {
        if (userTags == null) {
            return null
        }

        val hashMap = HashMap<String, String>()
        for (key in userTags.keys) {
            val value = userTags[key] ?: continue
            val uid = Base64Util.decBase64(key.replace('\\', '/')) ?: continue
            hashMap[uid] = value
        }

        return hashMap
    }

    /**
     * msg is not used. The !! throws if the encoder returns null.
     */
    private fun encodeStringV1(msg: Message, text:String): String = Base64Util.encBase64(text)!!


    private fun encodeV1(msg: Message): Message {
        msg.run {
            content = Base64Util.encBase64(content)
            additionalContent = Base64Util.encBase64(additionalContent)
            reply_id = Base64Util.encBase64(reply_id)
            caption = Base64Util.encBase64(caption)
            // groupType is encoded too, so the stored message no longer reads "group". decode
            // relies on cipher instead.
            groupType =  Base64Util.encBase64(groupType)
            titleUrl = Base64Util.encBase64(titleUrl)
            url = Base64Util.encBase64(url)
            thumbNailUrl = Base64Util.encBase64(thumbNailUrl)
            descriptionUrl = Base64Util.encBase64(descriptionUrl)
            imageUrl = Base64Util.encBase64(imageUrl)
            mergeId = Base64Util.encBase64(mergeId)
            forwardFromRefId = Base64Util.encBase64(forwardFromRefId)
            forwardFromRefSubId = Base64Util.encBase64(forwardFromRefSubId)
            forwardFromType = Base64Util.encBase64(forwardFromType)
            forwardFromTweetId = Base64Util.encBase64(forwardFromTweetId)

            // The hashtag map becomes a single "json" entry, in the same form that encodeHashTags
            // produces.
            hashTagsMap?.let {
                hashTagsMap = hashMapOf(
                        ("json" to Base64Util.encBase64(Gson().toJson(hashTagsMap)))
                )
            }

            // This marker is what decode checks before calling decodeV1.
            cipher = "v1"
        }
        return msg
    }

    private fun decodeV1(msg: Message): Message {
        msg.run {
            content = Base64Util.decBase64(content)
            additionalContent = Base64Util.decBase64(additionalContent)
            reply_id = Base64Util.decBase64(reply_id)
            caption = Base64Util.decBase64(caption)
            groupType =  Base64Util.decBase64(groupType)
            titleUrl = Base64Util.decBase64(titleUrl)
            url = Base64Util.decBase64(url)
            thumbNailUrl = Base64Util.decBase64(thumbNailUrl)
            descriptionUrl = Base64Util.decBase64(descriptionUrl)
            imageUrl = Base64Util.decBase64(imageUrl)
            mergeId = Base64Util.decBase64(mergeId)
            forwardFromRefId = Base64Util.decBase64(forwardFromRefId)
            forwardFromRefSubId = Base64Util.decBase64(forwardFromRefSubId)
            forwardFromType = Base64Util.decBase64(forwardFromType)
            forwardFromTweetId = Base64Util.decBase64(forwardFromTweetId)

            hashTagsMap?.let {
                // If the "json" entry is missing or fails to decode, hashTagsMap ends up null.
                val json = Base64Util.decBase64(hashTagsMap?.get("json"))
                val hashTags =
                    json?.let {
                        val type = object : TypeToken<Map<String, String>>() {}.type
                        Gson().fromJson<Map<String, String>>(json, type)
                    }
                hashTagsMap = hashTags
            }
        }
        return msg
    }



    @JvmStatic
    fun toMediaData(msg: Message): MediaUtils.MediaData? {
        return try {
            when {
                // A link preview carrying the "video_extract" flag gets its media data from the
                // url. Every other message parses content as a media URI.
                msg.numType == PacketBase.TYPE_LINK_PREVIEW && msg.getFlag("video_extract") -> MediaUtils.linkMediaData(Uri.parse(msg.url))
                else -> MediaUtils.mediaData(Uri.parse(msg.content), false).let { md ->
                    if (md == null || msg.additionalContent.isNullOrBlank()) md
                    else md.also {
                        try {
                            // A failure on the additional media is ignored, so the main media data
                            // is still returned.
                            md.additional = MediaUtils.mediaData(Uri.parse(msg.additionalContent), false)
                        } catch (e : Exception) {}
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other failure returns null, which toMediaList drops.
            null
        }
    }

    @JvmStatic
    fun toMediaList(msg :Message) : ArrayList<MediaUtils.MediaData> = when {
        // A merge message yields the media of each merged message that has any. Any other message
        // yields a list of one item or an empty list.
        msg.numType != PacketBase.TYPE_MERGE -> listOfNotNull(toMediaData(msg))
        else -> msg.mergedMessages.mapNotNull { toMediaData(it) }
    }.toCollection(ArrayList<MediaUtils.MediaData>())



    /**
     * For id "m1" and null content, this gives "m1_no_data".
     */
    @JvmStatic
    fun getMediaId(msg: Message) = "${msg.id}_${msg.content ?: "no_data"}"


    @JvmStatic
    fun getStatusRepresentation(msg: Message, renames: Map<String, String>? = null): String? {
        val context = AldenixBuddyApplication.getInstance()
        val textContent = msg.textRepresentation
        // Non-blank text always wins over the type label.
        if (!textContent.isNullOrBlank()) {
            return textContent
        }

        return when(msg.numType) {
            PacketBase.TYPE_AUDIO_PHOTO -> context.getString(R.string.voice_photo_type)
            PacketBase.TYPE_AUDIO -> context.getString(R.string.audio_type)
            PacketBase.TYPE_PHOTO -> context.getString(R.string.photo_type)
            PacketBase.TYPE_VIDEO -> context.getString(R.string.video_type)
            PacketBase.TYPE_STATUS -> {
                // A rename keyed by the sender's fromID takes priority over displayName. The name
                // is shortened with a limit of 15, and a null result becomes "".
                val displayName = StringUtils.ellipsizeSplit(renames?.get(msg.fromID) ?: msg.displayName, 15, "") ?: ""
                // Any other status content gives null, so getLastText returns null as well.
                when(msg.content) {
                    "left" -> context.getString(R.string.user_left_status_short, displayName)
                    "joined" -> context.getString(R.string.user_joined_status_short, displayName)
                    "caption" -> msg.caption
                    "wallpaper" -> context.getString(R.string.user_change_wallpaper, displayName)
                    else -> null
                }
            }
            PacketBase.TYPE_LINK_PREVIEW -> context.getString(R.string.link_type)
            else -> context.getString(R.string.media_type)
        }
    }


    @JvmStatic
    fun getLastText(msg: Message, userId: String, showName: Boolean, renames: Map<String, String>? = null): String? {
        // Status lines are returned without a name prefix because they already contain the name.
        // Own messages are wrapped in the user_own_message string, and other senders get "name: "
        // in front when showName is set.
        var status = getStatusRepresentation(msg, renames) ?: return null
        if (msg.numType != PacketBase.TYPE_STATUS) {
            if (msg.fromID == userId) {
                status = AldenixBuddyApplication.getInstance().getString(R.string.user_own_message, status)
            } else if (showName) {
                if (msg.numType != PacketBase.TYPE_STATUS) {
                    status = (StringUtils.ellipsizeSplit(renames?.get(msg.fromID) ?: msg.displayName, 15, "") ?: "") + ": " + status
                }
            }
        }
        return status
    }

    /**
     * Returns tags unchanged; msg is not read.
     */
    fun encodeUserTags(msg: Message, tags: Map<String, String>?): Map<String, String>? {
        return tags
    }
}
