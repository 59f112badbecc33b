/*
 * Builds and sends a merge message only when called. It fills in the merge fields, stores the
 * merge, collects every part emitted by parts, sends the merge and then clears each part's local
 * media. The resulting Single emits the collected parts; an empty parts stream gives an empty list
 * and nothing to clean up.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.SingleSource
import java.util.Date
import java.util.concurrent.Callable

class SendMergeMessageCallable(private val merge: Message, private val date: Date, private val count: Int, private val parts: Observable<Message>) : Callable<SingleSource<List<Message>>> {
    override fun call(): SingleSource<List<Message>> {
        merge.platform = "android"
        merge.timestamp = DateTimeHelper.getTimeInUTC(date)
        merge.type = "merge"

        merge.content = ""

        // mergeCount is taken from count as passed, not from how many parts the stream emits.
        merge.mergeCount = count
        merge.setIsUploading(2)
        return SHMessageManager.insertLocalMessageRx(merge)
            .andThen(parts)
            .toList()
            .flatMap { msgs ->
                SHMessageManager.sendMessage(merge)
                    .andThen(Completable.defer {
                        val list = msgs.map {
                            it.localMediaData?.let { data ->
                                MediaUtils.deleteMedia(data)
                            }
                            it.localMediaData = null
                            SHMessageManager.insertLocalMessageRx(it, fire = false)
                        }
                        Completable.merge(list)
                    })
                    .toSingleDefault(msgs)
            }
    }
}
