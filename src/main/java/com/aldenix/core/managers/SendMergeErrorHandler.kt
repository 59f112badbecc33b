/*
 * On a failed merge send, sets the merge's upload flag to 1 and stores it again through
 * insertLocalMessage.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.functions.Consumer

class SendMergeErrorHandler(private val merge: Message) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        merge.setIsUploading(1)
        SHMessageManager.insertLocalMessage(merge)
    }
}
