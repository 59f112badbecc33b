/*
 * Builds the arguments for the group edit page: the create/edit flow and an optional user list,
 * both added to the base stream action's bundle. One constructor takes an explicit flow. The other
 * always uses CREATE and attaches preselected users after delegating. The companion getters unpack
 * the flow and the users, and the users fall back to an empty list.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import org.parceler.Parcels

class ActionToEditGroup : BaseStreamAction {

    val flow: CreateEditFlow
    /**
     * Only set by the users constructor; it stays null otherwise, and then no KEY_USERS entry is
     * written.
     */
    var users: List<User>? = null

    override fun getArguments(): Bundle? {
        val args = super.getArguments()
        // If the base bundle is null, neither flow nor users are stored and null is returned.
        args?.let {
            flow.pack(args, KEY_FLOW)
            users?.let {
                args.putParcelable(KEY_USERS, Parcels.wrap(it))
            }
        }
        return args
    }

    companion object {
        const val KEY_FLOW = "KEY_FLOW"
        const val KEY_USERS = "KEY_USERS"

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow? {
            return CreateEditFlow.unpack(b, KEY_FLOW)
        }

        @JvmStatic
        fun getUsers(b: Bundle?): List<User> {
            b?.let {
                val users = Parcels.unwrap<List<User>>(b.getParcelable(KEY_USERS))
                if (users != null) {
                    return users
                }
            }
            return emptyList()
        }
    }

    constructor(chat: StreamBase, flow: CreateEditFlow) : super(chat) {
        this.flow = flow
    }

    /**
     * Delegates first, which sets flow to CREATE, and then assigns the users.
     */
    constructor(chat: StreamBase, users: List<User>): this(chat, CreateEditFlow.CREATE) {
        this.users = users
    }


    override fun getAction(): Int {
        return R.id.action_to_editGroupPageFragment
    }

}
