/*
 * Runs the full send of one media message once its media info is known, after copying size and
 * duration onto the message and posting a progress update. The chain then goes through a local
 * insert, the upload, copying the upload results onto the message, a second insert, the server
 * send and cleanup of the local media. Each step starts only after the previous one completes, and
 * any failure sets the upload flag to 1 and stores the message again.
 */
package com.aldenix.core.managers

import android.util.Log
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.progress.ProgressCompositeControl
import com.aldenix.core.model.Message
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class SendMediaMessageFunction(private val msg: Message, private val isPodcast: Boolean, private val task: SHMessageManager.RxTaskUpload, private val compositeControl: ProgressCompositeControl) : Function<MediaUtils.MediaInfo, CompletableSource> {
    override fun apply(info: MediaUtils.MediaInfo): CompletableSource {
        // Duration arrives in milliseconds and is kept in seconds, so 2500 ms becomes 2.5f.
        msg.duration = info.duration / 1000f
        msg.mediaAttachmentWidth = info.width
        msg.mediaAttachmentHeight = info.height

        Log.d(SHMessageManager.TAG, "${info.data.extendedType}: ${info.width}x${info.height}, duration: ${info.duration}ms")

        // Podcasts are labelled podcast in the progress notification, and other media use their
        // extended type.
        val update = if (isPodcast) {
            SHMessageManager.RxTaskUpload.CustomUpdate("podcast", 0, 1)
        } else {
            SHMessageManager.RxTaskUpload.CustomUpdate(info.data.extendedType, 0, 1)
        }

        task.postNotificationUpdate(update)

        return SHMessageManager.insertLocalMessageRx(msg)
            .andThen(
                SHMessageManager.uploadMessageData(info.data, msg.streamId, compositeControl)
                    .flatMapCompletable { res ->
                        if (isPodcast) {
                            // Among podcasts, only audioPhoto keeps both upload fields; other
                            // podcast media move the uploaded content into additionalContent and
                            // leave content empty.
                            if (info.data.extendedType == "audioPhoto") {
                                msg.content = res.content
                                msg.additionalContent = res.additionalContent
                            } else {
                                msg.content = ""
                                msg.additionalContent = res.content
                            }
                        } else {
                            msg.content = res.content
                            msg.additionalContent = res.additionalContent
                        }

                        msg.thumbNailUrl = res.thumbnail
                        msg.thumb64 = res.thumb64
                        // Bitmap dimensions from the upload, when present, replace the width and
                        // height taken from the media info.
                        res.bitmapInfo?.let {
                            msg.mediaAttachmentWidth = it.width
                            msg.mediaAttachmentHeight = it.height
                        }

                        SHMessageManager.insertLocalMessageRx(msg)
                    }
            )
            .andThen(SHMessageManager.sendMessage(msg))
            .andThen(Completable.defer {
                msg.localMediaData?.let {
                    MediaUtils.deleteMedia(it)
                }
                msg.localMediaData = null
                SHMessageManager.insertLocalMessageRx(msg, fire = false)
            })
            .doOnError {
                msg.setIsUploading(1)
                SHMessageManager.insertLocalMessage(msg)
            }
    }
}
