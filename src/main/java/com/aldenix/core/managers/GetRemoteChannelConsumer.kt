/*
 * Fills a remotely fetched channel in place with the user's subscription, joined date and unread
 * count (0 when unsubscribed), then prepares it.
 */
package com.aldenix.core.managers

import com.aldenix.core.model.base.StreamBase
import io.reactivex.functions.Consumer

internal object GetRemoteChannelConsumer: Consumer<StreamBase> {

    override fun accept(remote: StreamBase) {
        remote.apply {
            subscription = SHSubscriptionManager.getInstance().getSubscriptionForChannel(id)
            joinedAtDate = subscription?.joinedAtDate
            numberUnread = subscription?.numberUnread ?: 0
            prepare()
        }
    }
}
