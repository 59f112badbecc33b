/*
 * Navigation action to the forum group-info settings screen. The forum is passed on as the stream
 * and also exposed as a property.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.Forum
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToChatForumInfoSettings(val forum: Forum): BaseStreamAction(forum) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_forumSettingGroupInfoFragment
}
