/*
 * Builds a Completable that re-uploads a message's media and writes the new URLs and metadata into
 * the message's database node. call() posts the task's notification update, uploads through
 * SHMessageManager.uploadMessageData, maps the UploadResult into a field map and applies it to ref
 * with RxFbUtils.updateChildValues. The chain is tied to the message id by
 * RxTaskService.stickCompletable and tracked for the message's stream.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.RxFbUtils
import com.aldenix.core.managers.utils.progress.ProgressCompositeControl
import com.aldenix.core.model.Message
import com.aldenix.core.service.RxTaskService
import io.reactivex.Completable
import io.reactivex.CompletableSource
import java.util.concurrent.Callable

/**
 * ref must point at the message node itself, since the map keys written below are that node's
 * child names.
 */
internal class UpdateMediaDataCallable(private val task: SHMessageManager.RxTaskUpload,
                                       private val update: SHMessageManager.RxTaskUpload.CustomUpdate,
                                       private val mediaData: MediaUtils.MediaData,
                                       private val msg: Message,
                                       private val compositeControl: ProgressCompositeControl,
                                       private val isPodcast: Boolean,
                                       private val ref: DatabaseReference) : Callable<CompletableSource> {

    override fun call(): CompletableSource {
        // Posted before the upload starts, so the notification changes even if the upload later
        // fails.
        task.postNotificationUpdate(update)
        return SHMessageManager
                .uploadMessageData(mediaData, msg.streamId, compositeControl)
                .flatMapCompletable { res ->
                    val map = HashMap<String, Any?>()
                    // Podcast messages keep their audio in additionalContent
                    if (isPodcast) {
                        // For podcasts the mapping follows extendedType: audioPhoto writes both
                        // fields, photo writes only content, audio moves the upload's content URL
                        // into additionalContent; any other type writes neither field.
                        if (mediaData.extendedType == "audioPhoto")  {
                            map["content"] = res.content
                            map["additionalContent"] = res.additionalContent
                        }
                        else if (mediaData.extendedType == "photo")
                            map["content"] = res.content
                        else if (mediaData.extendedType == "audio")
                            map["additionalContent"] = res.content
                    }
                    else {
                        map["content"] = res.content
                        map["additionalContent"] = res.additionalContent
                    }
                    // Thumbnail fields are written for every message, whichever branch ran above.
                    map["thumbNailUrl"] = res.thumbnail
                    map["thumb64"] = res.thumb64

                    // With no bitmapInfo both dimension keys map to null instead of throwing.
                    map["mediaAttachmentWidth"] = res.bitmapInfo?.width
                    map["mediaAttachmentHeight"] = res.bitmapInfo?.height

                    // Firebase fills this placeholder with the server's time, so the edit time
                    // does not depend on the device clock.
                    map["edited"] = ServerValue.TIMESTAMP
                    RxFbUtils.updateChildValues(ref, map)
                }
                .compose(RxTaskService.stickCompletable(msg.id, task))
                .compose(SHSubscriptionManager.trackCompletableForChannel(msg.streamId))
    }
}
