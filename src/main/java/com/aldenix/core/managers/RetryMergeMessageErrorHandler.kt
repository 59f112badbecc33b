/*
 * On any error during a merge retry, puts the captured merge copy back through insertLocalMessage.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Message
import io.reactivex.functions.Consumer

class RetryMergeMessageErrorHandler(private val copy: Message) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        SHMessageManager.insertLocalMessage(copy)
    }
}
