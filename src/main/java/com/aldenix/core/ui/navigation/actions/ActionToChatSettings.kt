/*
 * Navigation action to the settings screen that matches the stream's type.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.Channel
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToChatSettings(chat: StreamBase): BaseStreamAction(chat) {

    @IdRes
    override fun getAction(): Int = chat?.let {
        // Channel, Forum and Feed each have their own settings destination. Any other stream, or a
        // null one, goes to action_goMain.
        when(it) {
            is Channel -> R.id.action_to_chatSettingGroupFragment
            is Forum -> R.id.action_to_forumSettingGroupFragment
            is Feed -> R.id.action_to_feedSettingGroupFragment
            else -> R.id.action_goMain
        }
    } ?: R.id.action_goMain
}
