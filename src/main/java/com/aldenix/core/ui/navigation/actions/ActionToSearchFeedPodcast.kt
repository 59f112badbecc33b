/*
 * Navigates to the search feed limited to podcasts by setting two flags on top of the base
 * arguments; ActionToPickFeed and ActionToSearchFeedTag use the same destination with other keys.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToSearchFeedPodcast : NavigationAction() {
    override fun getArguments(): Bundle? = (super.getArguments() ?: Bundle()).apply {
        putBoolean(KEY_PODCAST, true)
        putBoolean(KEY_PODCAST_SEPARATE, true)
    }
    override fun getAction(): Int = R.id.action_to_searchFeedFragment
    companion object {
        const val KEY_PODCAST = "KEY_PODCAST"
        const val KEY_PODCAST_SEPARATE = "KEY_PODCAST_SEPARATE"

        /**
         * Both readers return false for a null bundle or a missing key, so bundles from those
         * other actions read as non-podcast searches.
         */
        @JvmStatic
        fun isPodcastSearch(b: Bundle?): Boolean = b?.getBoolean(KEY_PODCAST, false) ?: false
        @JvmStatic
        fun isPodcastSeparate(b: Bundle?): Boolean = b?.getBoolean(KEY_PODCAST_SEPARATE, false) ?: false

    }
}
