package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Subscription
import com.aldenix.core.model.base.StreamBase
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable

/**
 * Keeps this device's push topics in step with the signed-in user's subscriptions: the device
 * listens to a stream's topic while the user has an unmuted subscription to it.
 */
object SHPushNotificationsManager {

    fun updateChannelSubscription(base: StreamBase, subscriptions: List<Subscription>): Completable =
            updateTopic("${ChannelUtils.channelType(base)?.let { ChannelType.toCommonType(it) }}_${base.id}", subscriptions)

    fun updateFeedSubscription(feed: Feed, subscriptions: List<Subscription>): Completable =
            updateTopic("feed_${feed.id}", subscriptions)

    /**
     * Push is best effort: the topic change is handed to messaging, which applies it once it can
     * reach its server, and the subscription itself is already stored.
     */
    private fun updateTopic(topic: String, subscriptions: List<Subscription>): Completable = Completable.fromAction {
        val uid = SHUserManager.getCurrentUid()
        val listen = subscriptions.any { it.userId == uid && !it.isMute }
        val messaging = FirebaseMessaging.getInstance()
        if (listen) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
    }.onErrorComplete()
}
