/*
 * Rx step in an upload chain that takes the pending update map and finds the group, forum or feed
 * with the given id in the local database, chosen by channel type. A found channel and the map are
 * handed to SHChannelManager.inviteCheck, whose Single becomes the result. When no local record
 * exists, the map passes through unchanged.
 */
package com.aldenix.core.managers

import com.aldenix.core.db.dataAccess.ChannelDataAccess
import com.aldenix.core.db.dataAccess.FeedDataAccess
import com.aldenix.core.db.dataAccess.ForumDataAccess
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class UploadsForChannelInviteMapper(private val channelType: ChannelType, private val id: String) : Function<HashMap<String, Any?>, SingleSource<out HashMap<String, Any?>>> {

    override fun apply(it: HashMap<String, Any?>): SingleSource<out HashMap<String, Any?>> {
        val channelById: StreamBase? = when (channelType) {
            ChannelType.GROUP -> ChannelDataAccess.getChannelDao().getChannelById(id)
            ChannelType.FORUM -> ForumDataAccess.getForumDao().getForumById(id)
            ChannelType.FEED -> FeedDataAccess.getFeedDao().getFeedById(id)
        }
        // For example, an id absent from the feed table gives null here, so the same map is
        // emitted by Single.just.
        return channelById?.let { channel -> SHChannelManager.inviteCheck(channel, it) } ?: Single.just(it)
    }
}
