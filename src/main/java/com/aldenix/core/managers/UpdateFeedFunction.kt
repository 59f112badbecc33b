package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Feed
import com.aldenix.core.model.base.StreamBase

import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Emits the remote feed for the constructor's feed id, falling back to that feed when none is
 * found; the incoming item is ignored.
 */
internal class UpdateFeedFunction(private val feed: Feed) : Function<Feed, SingleSource<out StreamBase>> {

    override fun apply(it: Feed): SingleSource<out StreamBase> =
            SHChannelManager.getRemoteChannel(feed.id, ChannelType.FEED).toSingle(feed)
}
