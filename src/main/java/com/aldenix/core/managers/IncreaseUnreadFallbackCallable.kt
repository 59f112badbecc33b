package com.aldenix.core.managers

import com.aldenix.core.db.dao.SubscriptionDao
import com.aldenix.core.model.Subscription

import java.util.concurrent.Callable

/**
 * Loads the subscriptions matching userId and chatId; the list may be empty, and the consumer uses
 * only the first.
 */
internal class IncreaseUnreadFallbackCallable( private val dao: SubscriptionDao,
                                              private val userId: String?,
                                              private val chatId: String?) : Callable<List<Subscription>> {

    override fun call(): List<Subscription> = dao.findByIds(userId, chatId)
}
