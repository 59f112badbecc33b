/*
 * Stream navigation action: the stream goes to BaseStreamAction, and only the action id is
 * defined.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToAllFollowers(chat: StreamBase) : BaseStreamAction(chat) {

	override fun getAction(): Int = R.id.action_to_allUsersFollowersFragment
}
