/*
 * Builds the arguments for the feed RSS edit page: the create/edit flow is packed into the base
 * stream action's bundle, and getFlow unpacks it under the same key.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

class ActionToEditFeedRss(chat: Feed, flow: CreateEditFlow) : BaseStreamAction(chat)
{
    val flow: CreateEditFlow

    override fun getArguments(): Bundle?
    {
        val bundle = super.getArguments()
        // Only a non-null base bundle receives the flow; otherwise null is returned and the
        // destination gets no flow.
        if (bundle != null)
        {
            flow.pack(bundle, KEY_FLOW)
        }
        return bundle
    }

    override fun getAction(): Int
    {
        return R.id.action_to_editFeedRssFragment
    }

    companion object
    {
        const val KEY_FLOW = "KEY_FLOW"

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow?
        {
            return CreateEditFlow.unpack(b, ActionToEditFeedRss.KEY_FLOW)
        }
    }

    init
    {
        // Assigns the constructor parameter to the uninitialised property; omitting it would not
        // compile.
        this.flow = flow
    }
}
