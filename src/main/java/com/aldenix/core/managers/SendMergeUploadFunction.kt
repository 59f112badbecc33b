package com.aldenix.core.managers

import com.aldenix.core.managers.SHMessageManager.RxTaskUpload
import com.aldenix.core.managers.SHMessageManager.RxTaskUpload.CustomUpdate
import com.aldenix.core.managers.utils.MediaUtils.MediaInfo
import com.aldenix.core.managers.utils.progress.ProgressCompositeControl
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import io.reactivex.Completable
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Uploads one item's media, fills in its content and thumbnails, persists it and emits the
 * message.
 */
internal class SendMergeUploadFunction(private val count: Int,    // total number of messages
                                                            private val task: RxTaskUpload,    // task for notifications
                                                            private val compositeControl: ProgressCompositeControl,    // composite control for data upload
                                                            private val merge: Message)
     : Function<Triple<Int, Message, MediaInfo>, SingleSource<Message>> {
    /**
     * key is the item's index. It serves as the notification position out of count and as the id
     * of its progress control, and item 0 may also update merge.
     */
    override fun apply(triple: Triple<Int, Message, MediaInfo>): SingleSource<Message> {
        val key = triple.first
        val msg = triple.second
        val info = triple.third
        // podcast
        val podcast = msg.numType == PacketBase.TYPE_PODCAST
        // update notification status
        val custom = if (podcast) CustomUpdate("podcast", key, count) else CustomUpdate(info.data.extendedType, key, count)
        // notification status -> uploading
        task.postNotificationUpdate(custom)
        // progress control of this item, if it is a composite one
        val control = compositeControl.get(key.toString())
        // upload for currently mapped media to composite
        return SHMessageManager.uploadMessageData(info.data, msg.streamId, control as? ProgressCompositeControl)
                .flatMapCompletable {
                    // Podcasts place content by media type; every other type takes both uploaded
                    // fields as they are.
                    if (podcast) {
                        // audio-photo podcasts keep both contents, others move the content to additionalContent
                        if (info.data.extendedType == "audioPhoto") {
                            msg.content = it.content
                            msg.additionalContent = it.additionalContent
                        }else {
                            // Non-photo podcasts keep an empty main content. The uploaded content
                            // moves to additionalContent, and the upload's own additionalContent
                            // is dropped.
                            msg.content = ""
                            msg.additionalContent = it.content
                        }
                    }else {
                        msg.content = it.content
                        msg.additionalContent = it.additionalContent
                    }
                    // Both thumbnail fields are overwritten even when the upload returned null for
                    // them.
                    msg.thumbNailUrl = it.thumbnail
                    msg.thumb64 = it.thumb64
                    // bitmap size of the item; the first item also sizes the parent from its media info
                    var obv = false
                    // Item size is taken only when the upload returned bitmap info; without it
                    // neither item nor parent size changes here.
                    it.bitmapInfo?.let { bitmap ->
                        msg.mediaAttachmentWidth = bitmap.width
                        msg.mediaAttachmentHeight = bitmap.height
                        // The parent takes the media info size, not the bitmap size, matching the
                        // earlier step.
                        if (key == 0) {
                            // update parent multiple message owner w/h sizes (from first segment)
                            merge.mediaAttachmentWidth = info.width
                            merge.mediaAttachmentHeight = info.height
                            // obv marks the parent for writing. Either a first-item size change or
                            // a first thumbnail sets it.
                            obv = true
                        }
                    }
                    // parent takes the first available thumbnail
                    if (merge.thumbNailUrl.isNullOrBlank() && !it.thumbnail.isNullOrBlank()) {
                        // Any item may give the parent its thumbnail, but only while the parent
                        // has none. Once set, later items leave it unchanged.
                        merge.thumbNailUrl = it.thumbnail
                        obv = true
                    }
                    // The parent is written only if one of its fields changed above.
                    if (obv)
                        // persist the changed parent together with the item
                        Completable.mergeArray(SHMessageManager.insertLocalMessageRx(merge), SHMessageManager.insertLocalMessageRx(msg))
                    else
                        // persist message
                        SHMessageManager.insertLocalMessageRx(msg)
                }.toSingleDefault(msg).doOnError {
                    // on error update the upload state
                    msg.setIsUploading(1)
                    // The failure is stored with state 1 through the synchronous insert. doOnError
                    // does not swallow the error, so the subscriber still receives it. Fields
                    // already set on msg before the failure stay in the stored copy.
                    SHMessageManager.insertLocalMessage(msg) // persist
                }
    }
}
