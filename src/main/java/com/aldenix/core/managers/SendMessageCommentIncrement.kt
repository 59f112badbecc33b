package com.aldenix.core.managers

import com.aldenix.core.model.Message

/**
 * Increments the local comment count; reverted on error by SendMessageCommentRevertHandler.
 */
internal object SendMessageCommentIncrement : (Message) -> Unit {
    /**
     * Changes only the passed message; nothing is stored here.
     */
    override fun invoke(it: Message) {
        // update comments count
        it.commentsCount = it.commentsCount + 1
    }
}
