/*
 * Builds the arguments for the category description edit page: the category, an optional URI and
 * the create/edit flow. These are added to the base stream action's bundle, or to a new one when
 * the base returns null. Two constructors differ only in whether a URI is supplied. The companion
 * getters unpack each value under the key that getArguments used.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import com.aldenix.core.R
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction
import com.aldenix.core.ui.navigation.actions.utils.CreateEditFlow
import org.parceler.Parcels

class ActionToEditCategoryDescription
    : BaseStreamAction
{
    val category: Category
    val flow: CreateEditFlow
    val uri: String?

    constructor(category: Category, feed: Feed, flow: CreateEditFlow) : super(feed) {
        this.category = category
        this.flow = flow
        // This constructor has no URI, so getArguments stores null under KEY_URI and getURI
        // returns null.
        uri = null
    }

    constructor(category: Category, feed: Feed, uri: String?, flow: CreateEditFlow) : super(feed) {
        this.category = category
        this.flow = flow
        this.uri = uri
    }

    override fun getArguments(): Bundle?
    {
        var bundle = super.getArguments()
        if (bundle == null)
            bundle = Bundle()
        bundle.putParcelable(KEY_CATEGORY, Parcels.wrap(category))
        // Stored even when null, so the key is present but getURI still yields null.
        bundle.putString(KEY_URI, uri)
        flow.pack(bundle, KEY_FLOW)
        return bundle
    }

    override fun getAction(): Int
    {
        return R.id.action_to_editCategoryDescriptionPageFragment
    }

    companion object
    {
        const val KEY_CATEGORY = "KEY_CATEGORY"
        const val KEY_URI = "KEY_URI"
        const val KEY_FLOW = "KEY_FLOW"

        // With no @JvmStatic, Java callers reach this and getURI through Companion, while getFlow
        // is static.
        fun getCategory(b: Bundle?): Category?
        {
            return if (b != null) Parcels.unwrap(b.getParcelable(KEY_CATEGORY)) else null
        }

        fun getURI(b: Bundle?): String?
        {
            return b?.getString(KEY_URI)
        }

        @JvmStatic
        fun getFlow(b: Bundle?): CreateEditFlow?
        {
            return CreateEditFlow.unpack(b, KEY_FLOW)
        }
    }
}
