/*
 * Prepares one item of a merged send: it stamps the indexed message with its media data, saves it
 * locally and emits the index with the message once the insert completes.
 */
package com.aldenix.core.managers

import com.aldenix.core.helper.DateTimeHelper
import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.PacketBase
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.Date

internal class SendMergeLocalInsertFunction(private val date: Date) : Function<Pair<Int, Pair<Message, MediaUtils.MediaData>>, SingleSource<Pair<Int, Message>>> {
    override fun apply(pair: Pair<Int, Pair<Message, MediaUtils.MediaData>>): SingleSource<Pair<Int, Message>> {
        val i = pair.first
        val msg = pair.second.first
        val msgData = pair.second.second
        // podcast messages (type 8) keep their own type
        if (msg.numType != PacketBase.TYPE_PODCAST) {
            msg.type = msgData.extendedType
        }
        msg.localMediaData = msgData
        msg.platform = "android"
        // Index i is added as milliseconds to the shared date, so items 0, 1 and 2 get timestamps
        // one millisecond apart and keep their order.
        msg.timestamp = DateTimeHelper.getTimeInUTC(Date(date.time + i))
        msg.setIsUploading(2)
        // store message locally before passing it on
        return SHMessageManager.insertLocalMessageRx(msg).andThen(Single.just(Pair(i, msg)))
    }
}
