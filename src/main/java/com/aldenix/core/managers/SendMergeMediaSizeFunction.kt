package com.aldenix.core.managers

import android.util.Log
import com.aldenix.core.managers.utils.MediaUtils.MediaInfo
import com.aldenix.core.model.Message
import io.reactivex.Completable
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Copies media duration and size onto each item and persists it; item 0 also sizes the parent.
 */
internal class SendMergeMediaSizeFunction(private val merge: Message) : Function<Triple<Int, Message, MediaInfo>, SingleSource<Triple<Int, Message, MediaInfo>>> {
    /**
     * Duration arrives in milliseconds and is stored in seconds; for example, 4500 ms becomes 4.5.
     */
    override fun apply(triple: Triple<Int, Message, MediaInfo>): SingleSource<Triple<Int, Message, MediaInfo>> {
        // index of the item, item #0 also updates the merge parent message
        val key = triple.first
        // item message
        val msg = triple.second
        // media info of the item
        val info = triple.third
        // save duration in seconds
        msg.duration = info.duration.toFloat() / 1000f
        // save width/height
        msg.mediaAttachmentWidth = info.width
        msg.mediaAttachmentHeight = info.height
        // Starts as an already completed step, so only item 0 adds a parent write to the merge
        // below.
        var obv = Completable.complete()
        if (key == 0) {
            // update parent multiple message owner w/h sizes (from first segment)
            merge.mediaAttachmentWidth = info.width
            merge.mediaAttachmentHeight = info.height
            // persist the parent with the first item's size
            obv = SHMessageManager.insertLocalMessageRx(merge)
        }
        // The logged duration is still in milliseconds, not the converted seconds.
        Log.d(SHMessageManager.TAG, "${info.data.extendedType}: ${info.width}x${info.height}, duration: ${info.duration}ms")
        // persist the item (and the parent for the first item)
        return Completable.mergeArray(obv, SHMessageManager.insertLocalMessageRx(msg)).toSingleDefault(triple)
    }
}
