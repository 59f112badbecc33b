/*
 * Stores each Subscription it receives on the captured channel, overwriting the channel's previous
 * subscription value.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.Channel
import com.aldenix.core.model.Subscription
import io.reactivex.functions.Consumer

class CreateDialogSubscriptionConsumer(private val channel: Channel) : Consumer<Subscription> {

    override fun accept(subscription: Subscription) {
        channel.subscription = subscription
    }
}
