/*
 * Navigates to the search feed with a tag stored exactly as given; unlike ActionToHashtagResults,
 * it does not strip '#' or change case.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToSearchFeedTag(val tag: String) : NavigationAction() {

    companion object {
        /**
         * Same string value as ActionToHashtagResults.KEY_HASHTAG.
         */
        const val KEY_HASHTAG = "KEY_HASHTAG"
        @JvmStatic
        fun getHashtag(b: Bundle?): String? = b?.getString(KEY_HASHTAG)
    }

    override fun getArguments(): Bundle? = (super.getArguments() ?: Bundle()).apply {
        putString(KEY_HASHTAG, tag)
    }

    override fun getAction(): Int = R.id.action_to_searchFeedFragment

}
