/*
 * Resends a merge message from the captured copy with the prepared list of part and media pairs,
 * keeping only completion or error from the result.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import kotlin.Pair

class RetryMergeMessageFunction(private val copy: Message) : Function<List<Pair<Message, MediaUtils.MediaData>>, CompletableSource> {
    override fun apply(items: List<Pair<Message, MediaUtils.MediaData>>): CompletableSource {
        return SHMessageManager.sendMergeMessageExt(
            copy, items
        ).ignoreElement()
    }
}
