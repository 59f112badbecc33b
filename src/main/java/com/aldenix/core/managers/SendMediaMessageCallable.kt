/*
 * Prepares a media message only when called: marks it uploading, stamps the UTC time and attaches
 * the media data, then returns the Completable from insertLocalMessageRx.
 */
package com.aldenix.core.managers

import android.util.Log
import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import java.util.Date
import java.util.concurrent.Callable

class SendMediaMessageCallable(private val msg: Message, private val isPodcast: Boolean, private val data: MediaUtils.MediaData, private val date: Date) : Callable<CompletableSource> {
    override fun call(): CompletableSource {
        msg.setIsUploading(2)

        // Podcasts keep the type they already have, and other messages take the media's extended
        // type.
        if (!isPodcast) {
            msg.type = data.extendedType
        }
        msg.timestamp = DateTimeHelper.getTimeInUTC(date)
        msg.localMediaData = data

        msg.platform = "android"
        Log.d(SHMessageManager.TAG, "sendMediaMessage: ${msg.id}")
        return SHMessageManager.insertLocalMessageRx(msg)
    }

}
