/*
 * Fills in a newly created dialog channel from its participant list. Display data comes from the
 * first user whose uid differs from the channel's adminId. It uses the FEED channel type when
 * ChannelUtils reports a dialog with the feed admin, and the supplied type otherwise.
 */
package com.aldenix.core.managers

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.Channel
import com.aldenix.core.model.User
import io.reactivex.functions.Action

class CreateDialogUserAction(private val users: List<User>,
                             private val channel: Channel,
                             private val userGroupType: ChannelType) : Action {

    override fun run() {
        channel.apply {
            // The dialog is named after the participant who is not the admin
            this@CreateDialogUserAction.users.firstOrNull { it.uid != adminId }?.let { user ->
                UserUtils.getUserChannelData(user, if (ChannelUtils.dialogWithFeedAdmin(this)) ChannelType.FEED else this@CreateDialogUserAction.userGroupType).let { data ->
                    name = data.name
                    groupImage = data.image
                    thumb64 = data.thumb64
                }
            }
            // The follower count is set to two even when no non-admin user is found and the name
            // and images stay unchanged.
            followers = 2
        }
    }
}
