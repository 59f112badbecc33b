/*
 * Navigation action that opens the comment screen for a message inside a forum or feed, choosing
 * the destination from the stream's type. Callers chain setPopDestination, joinAfter and
 * stickAfter before navigating. The last two write into the inherited weakArgs bundle, while the
 * message goes through getArguments. getNavOptions uses actionType and popDestination to decide
 * how far the back stack is popped, and it keeps the animations of the options passed in.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.navigation.NavOptions
import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.model.Forum
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import org.parceler.Parcels

class ActionToChatComment(chat: StreamBase, val message: Message): BaseStreamAction(chat) {
    /**
     * Null means getNavOptions falls back to mainHomeFragment.
     */
    private var popDestination: Int? = null
    private var actionType: Type = Type.FROM_CHAT

    constructor(chat: StreamBase, message: Message, actionType: Type): this(chat, message) {
        this.actionType = actionType
    }

    @IdRes
    override fun getAction(): Int = chat?.let {
        // A stream that is neither a Forum nor a Feed, or a null stream, routes to action_goMain.
        when(it) {
            is Forum -> R.id.action_to_forumCommentFragment
            is Feed -> R.id.action_to_tweetCommentFragment
            else -> R.id.action_goMain
        }
    } ?: R.id.action_goMain

    fun setPopDestination(@IdRes id: Int): ActionToChatComment {
        this.popDestination = id
        return this
    }

    fun joinAfter(join: Boolean): ActionToChatComment {
        // Passing false removes the key, so an earlier true does not linger and getJoinAfter reads
        // false.
        if(join) weakArgs.putBoolean(KEY_JOIN, true) else weakArgs.remove(KEY_JOIN)
        return this
    }

    fun stickAfter(id: String?): ActionToChatComment {
        id?.let { weakArgs.putString(KEY_MESSAGE_STICK_ID, it) } ?: weakArgs.remove(KEY_MESSAGE_STICK_ID)
        return this
    }

    override fun getArguments(): Bundle? = super.getArguments()?.apply {
        putParcelable(KEY_MESSAGE, Parcels.wrap(this@ActionToChatComment.message))
    }

    override fun getNavOptions(original: NavOptions?): NavOptions? {
        return NavOptions.Builder().apply {

            // PUSH falls to the else branch and returns null, so no options object is built.
            when(actionType) {
                Type.FROM_CHAT ->
                    setPopUpTo(popDestination ?: R.id.mainHomeFragment, false)
                Type.CLEAR_CHAT -> {
                    // When popDestination is some X other than mainHomeFragment, X itself is
                    // popped as well (inclusive). When it equals mainHomeFragment, that screen
                    // stays.
                    if (popDestination == null ||
                        setPopUpTo(popDestination!!, popDestination != R.id.mainHomeFragment) == null) {
                        setPopUpTo(R.id.mainHomeFragment, false)
                    }
                }
                else -> return null
            }

            // Each transition animation is copied from the given options. With a null original,
            // the builder keeps its defaults.
            original?.also {n ->
                setEnterAnim(n.enterAnim)
            }
            original?.also {n ->
                setExitAnim(n.exitAnim)
            }
            original?.also {n ->
                setPopEnterAnim(n.popEnterAnim)
            }
            original?.also {n ->
                setPopExitAnim(n.popExitAnim)
            }
        }.build()
    }

    enum class Type{
        PUSH, FROM_CHAT, CLEAR_CHAT
    }

    companion object {
        private const val KEY_JOIN = "KEY_JOIN"
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_MESSAGE_STICK_ID = "KEY_MESSAGE_STICK_ID"

        @JvmStatic
        fun getMessage(b: Bundle?): Message? = b?.getParcelable<Parcelable>(KEY_MESSAGE).let { Parcels.unwrap<Message>(it) }
        @JvmStatic
        fun getJoinAfter(b: Bundle?): Boolean = b?.getBoolean(KEY_JOIN, false) ?: false
        @JvmStatic
        fun getMessageStickId(b: Bundle?): String? = b?.getString(KEY_MESSAGE_STICK_ID)
    }
}
