package com.aldenix.core.managers

import com.aldenix.core.db.dao.SubscriptionDao
import com.aldenix.core.model.Subscription

import io.reactivex.functions.Consumer

internal class IncreaseUnreadFallbackConsumer( private val dao: SubscriptionDao) : Consumer<List<Subscription>> {

    /**
     * Counts a new unread locally only while the subscription manager is inactive; an empty list
     * changes nothing.
     */
    override fun accept( it: List<Subscription>) {
        if(!SHSubscriptionManager.isActive()) {
            it.firstOrNull()?.let { subscription ->
                subscription.numberUnread++
                dao.update(subscription)
            }
        }
    }
}
