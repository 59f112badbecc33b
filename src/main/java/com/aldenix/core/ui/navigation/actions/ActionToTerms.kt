/*
 * Navigates to the terms screen with a Request mode, stored as the enum ordinal and read back
 * through getRequest.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.ui.navigation.NavigationAction

class ActionToTerms : NavigationAction {

    var request = Request.DEFAULT
    constructor()
    constructor(request: Request) {
        this.request = request
    }

    enum class Request {
        ACCEPT,
        DEFAULT;

        /**
         * Stores the ordinal, so reordering or inserting constants changes what bundles written
         * earlier decode to; currently ACCEPT is 0 and DEFAULT is 1.
         */
        fun pack(b: Bundle?, key: String = Request::class.java.simpleName) {
            b?.putInt(key, ordinal)
        }

        companion object {
            // Falls back to DEFAULT when the bundle or the key is missing
            fun unpack(b: Bundle?, key: String = Request::class.java.simpleName): Request =
                values()[b?.getInt(key, DEFAULT.ordinal) ?: DEFAULT.ordinal]
        }
    }

    companion object {
        private const val KEY_REQUEST = "KEY_REQUEST"

        @JvmStatic
        fun getRequest(b: Bundle?) = Request.unpack(b, KEY_REQUEST)
    }

    /**
     * Base arguments are ignored; the bundle holds only the request, under KEY_REQUEST rather than
     * the enum's default key.
     */
    override fun getArguments(): Bundle? = Bundle().also {
        request.pack(it, KEY_REQUEST)
    }

    override fun getAction(): Int = R.id.action_to_termsFragment
}
