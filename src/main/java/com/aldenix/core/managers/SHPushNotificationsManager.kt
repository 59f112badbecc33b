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
 * listens to a stream's topic while the user has an unmuted subscription to it, and always to the
 * topics of the streams the user runs (a new group or forum, the user's own feed).
 */
object SHPushNotificationsManager {

    /**
     * The topic is the common channel type, an underscore and the stream id, so a stream and a
     * feed never share a topic name.
     */
    fun updateChannelSubscription(base: StreamBase, subscriptions: List<Subscription>): Completable =
            updateTopic("${ChannelUtils.channelType(base)?.let { ChannelType.toCommonType(it) }}_${base.id}", base, subscriptions)

    /**
     * Feed topics are "feed_" plus the feed id; for example, feed 42 uses "feed_42".
     */
    fun updateFeedSubscription(feed: Feed, subscriptions: List<Subscription>): Completable =
            updateTopic("feed_${feed.id}", feed, subscriptions)

    /** FCM keeps a topic change on the device and syncs it with its server when it can, so asking is the whole step. */
    private fun updateTopic(topic: String, base: StreamBase, subscriptions: List<Subscription>): Completable = Completable.fromAction {
        val uid = SHUserManager.getCurrentUid()
        // The stream's admin always listens. Otherwise one unmuted subscription of the current
        // user is enough. An empty list means unsubscribe.
        val listen = base.adminId == uid || subscriptions.any { it.userId == uid && !it.isMute }
        val messaging = FirebaseMessaging.getInstance()
        if (listen) messaging.subscribeToTopic(topic) else messaging.unsubscribeFromTopic(topic)
    }.onErrorComplete() // push is best effort: the subscription itself is already stored
}
