/*
 * Consumer that stores each received Subscription on the captured stream base, replacing whatever
 * subscription the stream base held before.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Subscription
import com.aldenix.core.model.base.StreamBase
import io.reactivex.functions.Consumer

class CreateChannelSubscriptionConsumer(private val streamBase: StreamBase) : Consumer<Subscription> {

    override fun accept(subscription: Subscription) {
        streamBase.subscription = subscription
    }
}
