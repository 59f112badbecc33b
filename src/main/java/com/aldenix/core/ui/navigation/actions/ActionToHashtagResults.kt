/*
 * Navigates to the hashtag results screen with one normalized hashtag string, which the
 * destination reads back through getHashtag.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction
import java.util.Locale

class ActionToHashtagResults(val hashtag: String) : NavigationAction() {
    override fun getAction(): Int = R.id.action_to_hashtagFragment

    // The hashtag is passed without '#' and in lower case
    override fun getArguments(): Bundle? = (super.getArguments() ?: Bundle()).also {
        // Every '#' is removed, not only a leading one, and the lower-casing follows the device's
        // default locale, so "#Kotlin" becomes "kotlin".
        it.putString(KEY_HASHTAG, hashtag.replace("#", "").lowercase(Locale.getDefault()))
    }

    companion object {
        const val KEY_HASHTAG = "KEY_HASHTAG"
        @JvmStatic
        fun getHashtag(b: Bundle?) = b?.getString(KEY_HASHTAG)
    }
}
