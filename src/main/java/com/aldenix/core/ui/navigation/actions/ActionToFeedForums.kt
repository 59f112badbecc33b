/*
 * Describes navigation to a feed's forums screen, optionally narrowed to one category that is
 * added to the base stream arguments.
 */
package com.aldenix.core.ui.navigation.actions

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.IdRes

import com.aldenix.core.R
import com.aldenix.core.model.Category
import com.aldenix.core.model.Feed
import com.aldenix.core.ui.navigation.actions.base.BaseStreamAction

import org.parceler.Parcels

class ActionToFeedForums(feed: Feed, var category: Category?): BaseStreamAction(feed){

    constructor(feed: Feed): this(feed, null)

    override fun getArguments(): Bundle? {

        // A category forces a Bundle to exist even if the base returns null; without one, the base
        // result is returned unchanged, so getCategory yields null on the receiving side.
        category?.let {
            return (super.getArguments() ?: Bundle()).apply {
                putParcelable(KEY_CATEGORY, Parcels.wrap(it))
            }
        }

        return super.getArguments()
    }

    @IdRes
    override fun getAction(): Int {
        return R.id.action_to_feedForumsFragment
    }

    companion object {

        private const val KEY_CATEGORY = "KEY_CATEGORY"

        @JvmStatic
        fun getCategory(b: Bundle?) = b?.getParcelable<Parcelable>(KEY_CATEGORY)?.let { Parcels.unwrap<Category>(it) }

    }
}
