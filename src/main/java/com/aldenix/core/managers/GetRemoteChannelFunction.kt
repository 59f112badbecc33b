/*
 * Maps a snapshot to a Maybe of the feed, forum or group model chosen by the channel type. A
 * missing snapshot or a null value gives an empty Maybe, and a parse failure gives an error.
 */
package com.aldenix.core.managers

import com.google.firebase.database.DataSnapshot
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

internal class GetRemoteChannelFunction(
    private val channelType: ChannelType
): Function<DataSnapshot, MaybeSource<out StreamBase>> {

    override fun apply(snap: DataSnapshot): MaybeSource<out StreamBase> {
        return if (snap.exists()) {
            // Parsing exceptions are caught here so that they surface as Maybe.error instead of
            // being thrown out of apply.
            try {
                val value: StreamBase? = when (channelType) {
                    ChannelType.FEED -> snap.getValue(Feed::class.java)
                    ChannelType.FORUM -> snap.getValue(Forum::class.java)
                    ChannelType.GROUP -> snap.getValue(Channel::class.java)
                }
                value?.let {
                    Maybe.just(it)
                } ?: Maybe.empty()
            } catch (err: Exception) {
                Maybe.error(err)
            }
        } else {
            Maybe.empty()
        }
    }
}
