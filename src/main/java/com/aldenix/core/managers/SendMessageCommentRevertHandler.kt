/*
 * Error handler that undoes a local comment count increment when sending a comment fails.
 */
package com.aldenix.core.managers

import io.reactivex.functions.Consumer

internal class SendMessageCommentRevertHandler(private val updateComment: Boolean, private val ti: String, private val ts: Long)
     : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        if (updateComment) {
            // if a comment, revert the local commentsCount increment.
            SHMessageManager.mutateLocalMessageById(ti, ts + 1L) {
                // The count is lowered only while it is above zero, so a repeated revert never
                // makes it negative.
                if (it.commentsCount > 0) {
                    it.commentsCount = it.commentsCount - 1
                }
            }
        }
    }
}
