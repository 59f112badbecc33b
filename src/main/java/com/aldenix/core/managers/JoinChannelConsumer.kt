package com.aldenix.core.managers

import com.aldenix.core.model.Subscription
import com.aldenix.core.model.base.StreamBase

import io.reactivex.functions.Consumer

/**
 * Stores the subscription returned by a join on the stream object itself.
 */
internal class JoinChannelConsumer( private val streamBase: StreamBase) : Consumer<Subscription> {

    override fun accept( it: Subscription) {
        streamBase.subscription = it
    }
}
