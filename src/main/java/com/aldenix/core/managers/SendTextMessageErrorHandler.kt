/*
 * On a failed text send, it marks the message with upload state 1 and saves it locally so the
 * message stays stored.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.functions.Consumer

internal class SendTextMessageErrorHandler(private val msg: Message) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        msg.setIsUploading(1)
        // store locally
        SHMessageManager.insertLocalMessage(msg)
    }
}
