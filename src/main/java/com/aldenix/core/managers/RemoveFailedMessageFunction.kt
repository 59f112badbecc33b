/*
 * Chooses how to discard one failed message: a message still marked uploading is only removed
 * locally, and any other goes through deleteMessage.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

object RemoveFailedMessageFunction : Function<Message, CompletableSource> {
    override fun apply(merged: Message): CompletableSource {
        return if (merged.isUploading()) {
            SHMessageManager.removeLocalMessageRx(merged)
        } else {
            SHMessageManager.deleteMessage(merged)
        }
    }
}
