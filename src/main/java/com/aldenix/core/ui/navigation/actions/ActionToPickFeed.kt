/*
 * Navigates to the search feed in pick mode, marked by a boolean flag that isPick reads back.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToPickFeed : NavigationAction() {
    /**
     * Base arguments are ignored; the bundle holds only the flag.
     */
    override fun getArguments(): Bundle? = Bundle().also {
        it.putBoolean(KEY_REQUEST, true)
    }
    override fun getAction(): Int = R.id.action_to_searchFeedFragment

    companion object {
        const val KEY_REQUEST = "KEY_REQUEST"
        /**
         * False for a null bundle or one without the flag, such as a bundle built by another
         * search feed action.
         */
        @JvmStatic
        fun isPick(b: Bundle?) = b?.getBoolean(KEY_REQUEST) ?: false
    }
}
