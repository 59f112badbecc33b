/*
 * Builds the arguments for the feed bio edit page by adding the create/edit flow to the base
 * stream action's bundle, and reads the flow back through getFlow.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow

class ActionToEditFeedBio(chat: Feed, flow: CreateEditFlow) : BaseStreamAction(chat)
{
    val flow: CreateEditFlow

    override fun getArguments(): Bundle?
    {
        val bundle = super.getArguments()
        // If the base gives no bundle, the flow is never packed and null is returned, so the
        // receiver's getFlow is handed a null bundle.
        if (bundle != null)
            flow.pack(bundle, KEY_FLOW)
        return bundle
    }

    override fun getAction(): Int
    {
        return R.id.action_to_editFeedBioFragment
    }

    companion object
    {
        const val KEY_FLOW = "KEY_FLOW"

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow?
        {
            return CreateEditFlow.unpack(b, KEY_FLOW)
        }
    }

    init
    {
        // The right-hand flow is the constructor parameter, which fills the read-only property
        // declared above.
        this.flow = flow
    }
}
