package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Marks the message read for the channel type only when the check said to write; false completes
 * without doing anything.
 */
internal class MarkMessageReadFunction(private val userId: String?,
                                       private val channelId: String?,
                                       private val messageId: String?,
                                       private val channelType: ChannelType) : Function<Boolean, CompletableSource> {
    override fun apply(write: Boolean): CompletableSource =
            if(write) SHReadsManager.markAsRead(userId!!, channelId!!, messageId!!, channelType)
            else Completable.complete()

}
