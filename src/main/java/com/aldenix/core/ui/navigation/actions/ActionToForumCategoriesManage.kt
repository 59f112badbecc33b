/*
 * Describes navigation to the forum category management screen, adding an edit flag to the base
 * stream arguments and using a new Bundle when the base supplies none.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToForumCategoriesManage(feed: Feed, val edit: Boolean): BaseStreamAction(feed){

    override fun getArguments(): Bundle? {
        return (super.getArguments() ?: Bundle()).apply {
            putBoolean(KEY_EDIT, edit)
        }
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_manageForumCategoriesFragment
    }

    companion object {

        private const val KEY_EDIT = "KEY_EDIT"

        /**
         * A missing key or a null bundle reads as false.
         */
        @JvmStatic
        fun getEdit(b: Bundle?) = b?.getBoolean(KEY_EDIT) ?: false

    }
}
