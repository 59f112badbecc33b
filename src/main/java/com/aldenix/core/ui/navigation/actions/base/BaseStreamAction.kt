/*
 * Base class for navigation actions aimed at a stream. It keeps an optional stream and channel
 * type and writes them into the argument bundle through ChannelUtils, and the destination decodes
 * the bundle with getChannel.
 */
package com.aldenix.core.ui.navigation.actions.base

import android.os.Bundle

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.NavigationAction

import kotlin.jvm.JvmStatic

abstract class BaseStreamAction : NavigationAction {

    val chat: StreamBase?
    val type: ChannelType?

    constructor(chat: StreamBase?) : this(chat, ChannelUtils.channelType(chat) ?: ChannelType.GROUP)
    constructor(type: ChannelType) : this(null, type)
    constructor() : this(null, null)
    constructor(chat: StreamBase?, type: ChannelType?) {
        this.chat = chat
        this.type = type
    }

    /**
     * A stream takes precedence over the type. With neither, an empty bundle is returned rather
     * than null.
     */
    override fun getArguments(): Bundle? {
        val args = Bundle()
        when {
            chat == null && type != null -> ChannelUtils.pack(type, args)
            chat != null -> ChannelUtils.pack(chat, args)
        }
        return args
    }

    companion object {

        /**
         * Returns null for a null bundle, otherwise whatever ChannelUtils.unpack recovers from it.
         */
        @JvmStatic
        fun getChannel(args: Bundle?): StreamBase? {
            return if (args != null) ChannelUtils.unpack(args) else null
        }
    }
}
