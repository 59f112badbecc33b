/*
 * Tags a position with its part and media pair, so index 1 gives (1, uris[1]), and an index
 * outside the list throws.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.utils.MediaUtils
import com.aldenix.core.model.Message
import io.reactivex.functions.Function
import kotlin.Pair

class SendMergeIndexMapper(private val uris : List<Pair<Message, MediaUtils.MediaData>>) : Function<Int, Pair<Int, Pair<Message, MediaUtils.MediaData>>> {
    override fun apply(index: Int): Pair<Int, Pair<Message, MediaUtils.MediaData>> {
        return index to uris[index]
    }
}
