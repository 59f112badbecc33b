/*
 * Retries a media send from the captured copy, using the media data stored on it in
 * localMediaData.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class RetryMediaMessageFunction(private val copy: Message) : Function<Message, CompletableSource> {
    override fun apply(item: Message): CompletableSource {
        return SHMessageManager.sendMediaMessage(copy, copy.localMediaData)
    }
}
