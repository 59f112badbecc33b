package com.aldenix.core.managers

import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import io.reactivex.functions.Function
import kotlin.Pair

/**
 * Pairs each merge part with its stored local media, for sendMergeMessageExt.
 */
object RetryMergePrepareFunction: Function<List<Message>, List<Pair<Message, MediaUtils.MediaData>>> {
    override fun apply(merges: List<Message>): List<Pair<Message, MediaUtils.MediaData>> {
        return merges
            .map {
                it to it.localMediaData
            }
    }
}
