/*
 * Navigation action that sends a stream to the all-users-following screen, keeping the base stream
 * handling unchanged.
 */
package com.aldenix.core.ui.navigation.actions

import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToAllFollowing(chat: StreamBase): BaseStreamAction(chat) {
    @IdRes
    override fun getAction(): Int = R.id.action_to_allUsersFollowingFragment
}
