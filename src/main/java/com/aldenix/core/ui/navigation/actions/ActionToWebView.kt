/*
 * Navigation action that opens the web view destination with a URL in its argument bundle, which
 * the destination reads back through getUrl.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle

import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

import kotlin.jvm.JvmStatic

class ActionToWebView(val url: String) : NavigationAction() {

    override fun getAction(): Int {
        return R.id.action_to_webViewFragment
    }

    override fun getArguments(): Bundle? {
        val args = Bundle()
        args.putString(KEY_URL, url)
        return args
    }


    companion object {

        private const val KEY_URL = "KEY_URL"

        /**
         * Returns null when the bundle is null or has no string under KEY_URL.
         */
        @JvmStatic
        fun getUrl(arguments: Bundle?): String? {
            return arguments?.getString(KEY_URL)
        }
    }
}
