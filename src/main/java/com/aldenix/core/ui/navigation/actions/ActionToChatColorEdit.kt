/*
 * Navigation action to the chat color settings screen, built from a stream, a channel type, or
 * both.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToChatColorEdit(chat: StreamBase?, type: ChannelType): BaseStreamAction(chat, type) {
    /**
     * When ChannelUtils yields no type for the stream, GROUP is used.
     */
    constructor(chat: StreamBase): this(chat, ChannelUtils.channelType(chat) ?: ChannelType.GROUP)
    constructor(type: ChannelType): this(null, type)

    override fun getAction(): Int = R.id.action_to_chatColorSettingsFragment
}
