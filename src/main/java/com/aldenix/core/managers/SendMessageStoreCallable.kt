package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.CompletableSource
import java.util.concurrent.Callable

/**
 * Run after a successful send: refreshes the stream open time and stores the message as no longer
 * uploading.
 */
internal class SendMessageStoreCallable(private val msg: Message) : Callable<CompletableSource> {
    /**
     * Runs only when subscribed. The open-time update and the upload-state reset therefore happen
     * when this step runs, not when it is created.
     */
    override fun call(): CompletableSource {

        // update stream open time
        SHChannelManager.updateStreamOpenTime(msg.streamId)
        // clear the upload state
        msg.setIsUploading(0)
        // persist locally
        return SHMessageManager.insertLocalMessageRx(msg)
    }
}
