/*
 * Sends a message and, once the send completes, emits that same message so a Single chain can
 * continue.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object SendMergeSendFunction : Function<Message, SingleSource<Message>> {
    override fun apply(x: Message): SingleSource<Message> {
        return SHMessageManager.sendMessage(x).toSingleDefault(x)
    }
}
