/*
 * Builds the navigation arguments for opening the category edit page. It takes the base stream
 * action's bundle, or a new one when the base returns null, and adds the Parceler-wrapped category
 * and the create/edit flow. The companion getters read both back on the receiving page under the
 * same keys.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import org.parceler.Parcels

class ActionToEditCategory(category: Category, feed: Feed, flow: CreateEditFlow) : BaseStreamAction(feed)
{
    val category: Category = category
    val flow: CreateEditFlow = flow

    override fun getArguments(): Bundle?
    {
        var bundle = super.getArguments()
        // Without a fresh bundle here, the category and flow would have nowhere to go when the
        // base supplies none.
        if (bundle == null)
            bundle = Bundle()

        bundle.putParcelable(KEY_CATEGORY, Parcels.wrap(category))
        flow.pack(bundle, KEY_FLOW)
        return bundle
    }

    override fun getAction(): Int
    {
        return R.id.action_to_editCategoryPageFragment
    }

    companion object
    {
        const val KEY_CATEGORY = "KEY_CATEGORY"
        const val KEY_FLOW = "KEY_FLOW"

        @JvmStatic
        fun getCategory(b: Bundle?): Category?
        {
            // A null bundle gives null instead of throwing.
            return if (b != null) Parcels.unwrap(b.getParcelable(KEY_CATEGORY)) else null
        }

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow?
        {
            return CreateEditFlow.unpack(b, KEY_FLOW)
        }
    }
}
