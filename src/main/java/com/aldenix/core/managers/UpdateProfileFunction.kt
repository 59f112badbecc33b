/*
 * Fetches the user's feed channel of the given type and renames it, passing on the user's feed
 * image and thumbnail; once that finishes it emits the same User, and any error ends the Single.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.model.User
import io.reactivex.SingleSource
import io.reactivex.functions.Function

private class UpdateProfileFunction(private val channelType: ChannelType, private val name: String, private val nullAsRemove: Boolean) : Function<User, SingleSource<out User>> {
    override fun apply(usr: User): SingleSource<out User> {
        return SHChannelManager.getChannel(usr.feedId, channelType)
            .flatMapCompletable { feed -> SHChannelManager.updateChannel(feed, name, usr.feedImage, usr.feedThumb64, nullAsRemove) }
            .toSingleDefault(usr)
    }
}
