/*
 * Looks up media info for an indexed message's local media data and emits it as a triple with the
 * same index and message, keeping the index through the chain.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.managers.utils.MediaUtils.MediaInfo
import com.aldenix.core.model.Message
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object SendMergeMediaInfoFunction : Function<Pair<Int, Message>, SingleSource<Triple<Int, Message, MediaInfo>>> {
    override fun apply(p: Pair<Int, Message>): SingleSource<Triple<Int, Message, MediaInfo>> {
        return MediaUtils.mediaInfo(p.second.localMediaData).map { Triple(p.first, p.second, it) }
    }
}
