/*
 * Encodes a follow-up action for after onboarding into ActionExtraArgs. The make methods store a
 * TYPE ordinal, the packed stream and, for comments, a wrapped message. getAction later rebuilds
 * the matching chat or comment action with joinAfter(true). Both sides depend on the same keys and
 * enum ordinals, so they must change together.
 */
package com.aldenix.core.ui.navigation.actions.extra

import android.os.Bundle

import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Message
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.ActionGoChat
import com.aldenix.core.ui.navigation.actions.ActionToChatComment

import kotlin.jvm.JvmStatic

import org.parceler.Parcels

object ActionExtraOnboarding {

    private const val KEY_MESSAGE = "ActionExtraOnboarding:KEY_MESSAGE"
    private const val KEY_TYPE = "ActionExtraOnboarding:KEY_TYPE"

    @JvmStatic
    fun makePostJoin(base: StreamBase): ActionExtraArgs {
        val args = Bundle().apply {
            // TYPE is stored by its ordinal, so reordering the enum would change how existing
            // bundles decode.
            putInt(KEY_TYPE, TYPE.POST_JOIN.ordinal)
            ChannelUtils.pack(base, this)
        }
        return ActionExtraArgs(args)
    }

    @JvmStatic
    fun makePostJoin(base: StreamBase, forwardMessage: Message): ActionExtraArgs {
        val args = Bundle().apply {
            putInt(KEY_TYPE, TYPE.POST_JOIN_COMMENT.ordinal)
            ChannelUtils.pack(base, this)
            putParcelable(KEY_MESSAGE, Parcels.wrap(forwardMessage))
        }
        return ActionExtraArgs(args)
    }

    @JvmStatic
    fun getAction(extra: ActionExtraArgs): NavigationAction? {
        extra.bundle?.let { bundle ->
            val type = TYPE.values()[bundle.getInt(KEY_TYPE, TYPE.POST_JOIN.ordinal)]
            when (type) {
                // Returns null when no stream can be unpacked from the bundle.
                TYPE.POST_JOIN -> return ChannelUtils.unpack(bundle)?.let {
                    ActionGoChat(it, ActionGoChat.Type.CLEAR_CHAT).joinAfter(true)
                }
                TYPE.POST_JOIN_COMMENT -> {
                    val message = Parcels.unwrap<Message>(bundle.getParcelable(KEY_MESSAGE))
                    val base = ChannelUtils.unpack(bundle)
                    return base?.let {
                        ActionToChatComment(it, message, ActionToChatComment.Type.CLEAR_CHAT).joinAfter(true)
                    }
                }
            }
        }
        // Reached only when the bundle is null, because every TYPE branch returns.
        return null
    }

    enum class TYPE {
        POST_JOIN, POST_JOIN_COMMENT
    }
}
