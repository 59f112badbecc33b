/*
 * Describes navigation to the profile editing screen for a channel, packing either a full feed or
 * only a channel type into the arguments Bundle, together with the create/edit flow.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.Feed
import com.aldenix.core.model.base.StreamBase
import com.aldenix.core.ui.navigation.NavigationAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

class ActionToEditProfile(val channelType: ChannelType, val flow: CreateEditFlow) : NavigationAction() {

    var feed: StreamBase? = null

    /**
     * The feed is assigned after the primary constructor runs with ChannelType.FEED, so this path
     * always carries that type.
     */
    constructor(feed: Feed, flow: CreateEditFlow) : this(ChannelType.FEED, flow){
        this.feed = feed as StreamBase
    }

    override fun getArguments(): Bundle? {
        val bundle = Bundle()

        // When feed is null, as it is after the primary constructor, only the channel type is
        // packed.
        feed?.let {
            ChannelUtils.pack(it, bundle)
        } ?: ChannelUtils.pack(channelType, bundle)

        flow.pack(bundle, KEY_FLOW)

        return bundle
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_edit_profile
    }

    companion object {

        private const val KEY_FLOW = "KEY_FLOW"

        @JvmStatic
        fun getFlow(b: Bundle?) = CreateEditFlow.unpack(b, KEY_FLOW)
    }
}
