package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.User

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Removes the user's feed channel, the user's feed link and the subscription, in that order; a
 * blank or null feed id fails.
 */
internal object RemoveFeedFunction : Function<User, CompletableSource> {
    override fun apply(it: User): CompletableSource =
            it
                    .takeIf { !it.feedId.isNullOrBlank() }
                    ?.let { user ->
                        SHChannelManager.getInstance().removeFeed(user.feedId)
                                .andThen(SHUserManager.removeFeed(user))
                                .andThen(SHSubscriptionManager.getInstance()
                                .unsubscribeUser(user.feedId, ChannelType.FEED, user))
                    }
                    ?: Completable.error(Error("No feed"))
}
