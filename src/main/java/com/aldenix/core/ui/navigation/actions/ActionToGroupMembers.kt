/*
 * Builds navigation to the group members screen for a stream, adding a CreateEditFlow to the
 * stream arguments; getFlow reads it back with the same key.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

class ActionToGroupMembers(chat: StreamBase, val flow: CreateEditFlow) : BaseStreamAction(chat) {

    companion object {
        private const val KEY_FLOW = "KEY_FLOW"

        @JvmStatic
        fun getFlow(b: Bundle?) = CreateEditFlow.unpack(b, KEY_FLOW)

    }

    /**
     * If the base arguments are null, no flow is packed and null is returned.
     */
    override fun getArguments(): Bundle? =
        super.getArguments()?.apply {
            flow.pack(this, KEY_FLOW)
        }

    override fun getAction(): Int = R.id.action_to_groupMembersFragment
}
