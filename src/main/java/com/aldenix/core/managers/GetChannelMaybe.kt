/*
 * Loads a group, feed or forum by id from its local DAO, attaches the user's subscription data,
 * prepares it and emits it. If no row is found, the Maybe completes empty.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.ChannelDataAccess
import com.aldenix.core.db.dataAccess.FeedDataAccess
import com.aldenix.core.db.dataAccess.ForumDataAccess
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

internal class GetChannelMaybe(
    private val channelType: ChannelType,
    private val id: String
): MaybeOnSubscribe<StreamBase> {

    override fun subscribe(emitter: MaybeEmitter<StreamBase>) {
        when (channelType) {
            ChannelType.GROUP -> ChannelDataAccess.getChannelDao().getChannelById(id)
            ChannelType.FEED -> FeedDataAccess.getFeedDao().getFeedById(id)
            ChannelType.FORUM -> ForumDataAccess.getForumDao().getForumById(id)
        }?.let {
            // The subscription is looked up by the requested id rather than by the loaded object's
            // own id.
            it.subscription = SHSubscriptionManager.getInstance().getSubscriptionForChannel(id)
            it.joinedAtDate = it.subscription?.joinedAtDate
            // Without a subscription, the unread count is 0 and the joined date stays null.
            it.numberUnread = it.subscription?.numberUnread ?: 0
            it.prepare()
            emitter.onSuccess(it)
        } ?: emitter.onComplete()
    }
}
