/*
 * Builds the arguments for moving from notification settings to the notification edit page. It
 * packs only the channel type into a new bundle through ChannelUtils.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToEditNotifications(val channelType: ChannelType) : NavigationAction() {

    override fun getArguments(): Bundle {
        // A new bundle is always created, so the return type is non-null, unlike the stream
        // actions.
        Bundle().let {
            ChannelUtils.pack(channelType, it)
            return it
        }
    }

    override fun getAction(): Int {
        return R.id.action_notificationSettingFragment_to_editNotificationFragment
    }
}
