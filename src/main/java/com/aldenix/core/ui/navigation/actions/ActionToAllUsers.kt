/*
 * Navigation action to the group users screen carrying an edit-mode flag, which the receiving
 * screen reads back with getEditMode.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes
import com.aldenix.core.R
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToAllUsers(chat: StreamBase, private val editMode: Boolean): BaseStreamAction(chat) {
    /**
     * Defaults editMode to false.
     */
    constructor(chat: StreamBase): this(chat, false)

    @IdRes
    override fun getAction(): Int = R.id.action_to_allUsersGroupFragment

    /**
     * Starts from a fresh Bundle when the base returns none, so the flag is always written.
     */
    override fun getArguments(): Bundle? = (super.getArguments() ?: Bundle()).apply {
        putBoolean(KEY_EDIT_MODE, editMode)
    }

    companion object {
        private const val KEY_EDIT_MODE = "KEY_EDIT_MODE"

        @JvmStatic
        fun getEditMode(b: Bundle?): Boolean = b?.getBoolean(KEY_EDIT_MODE, false) ?: false
    }
}
