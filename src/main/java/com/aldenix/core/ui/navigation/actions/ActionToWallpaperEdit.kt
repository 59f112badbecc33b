/*
 * Navigation action that opens the wallpaper edit destination, carrying a stream or only a channel
 * type through BaseStreamAction's argument packing.
 */
package com.aldenix.core.ui.navigation.actions

import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

class ActionToWallpaperEdit : BaseStreamAction {

    constructor(type: ChannelType) : this(null, type)
    /**
     * If ChannelUtils cannot determine the stream's channel type, GROUP is used.
     */
    constructor(chat: StreamBase) : this(chat, ChannelUtils.channelType(chat) ?: ChannelType.GROUP)
    constructor(chat: StreamBase?, type: ChannelType) : super(chat, type)
    override fun getAction(): Int = R.id.action_to_wallpaperEditFragment

}
