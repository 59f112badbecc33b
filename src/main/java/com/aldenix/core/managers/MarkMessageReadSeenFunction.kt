package com.aldenix.core.managers

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

import java.util.Date

/**
 * Writes the seen marker only when the preceding check returned true; false completes at once
 * without writing anything.
 */
internal class MarkMessageReadSeenFunction(private val userId: String?,
                                          private val channelId: String?,
                                          private val messageId: String?,
                                          private val baseDate: Date) : Function<Boolean, CompletableSource> {
    override fun apply(write: Boolean): CompletableSource =
            if(write) SHSeenReaderManager.instance.updateReader(userId!!, channelId!!, messageId, baseDate)
            else Completable.complete()

}
